/*
 * Holds one football player's profile and turns it into display rows. JSON arrives through
 * fillFrom, which picks parseFullJson when the country value is a nested object and parseBasicJson
 * otherwise. Both parsers register the teams they meet in SDMShared and keep only their ids, which
 * getInfos later resolves through SDMShared.getTeam. createLoader fetches a player from the server
 * and registers it with SDMShared.addPlayer. attachTo merges a freshly loaded copy into an
 * existing instance field by field, keeping the old value wherever the new one looks unset.
 */
package com.soldelin.sdm.player;

import Com.valreto.soldelin.R;

import android.content.Context;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.info.SDMInfo;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.team.SDMTeamFragment;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMPlayer extends SDMEntity {

	private int nationalTeamId;
	private int clubTeamId;
	private int height;
	private int weight;
	private String firstNameEN;
	private String firstNameFA;
	private String lastNameEN;
	private String lastNameFA;
	/**
	 * Role code: 0 goalkeeper, 1 defender, 2 midfielder, 3 attacker, 4 coach. getInfos omits the
	 * role row for 5, and attachTo treats -1 as unset.
	 */
	private int position;
	private String pitchPosition;
	private String birthday;
	private boolean lefti;
	private SDMCountry country;

	public SDMPlayer(int player_id) {
		super(player_id);
		this.firstNameEN = "";
		this.lastNameEN = "";
		this.firstNameFA = "";
		this.lastNameFA = "";
	}

	public int getHeight() {
		return height;
	}

	public String getLastNameEN() {
		return lastNameEN;
	}

	/**
	 * Falls back to the EN last name only when the FA one is the empty string, which is what the
	 * int constructor starts it as.
	 */
	public String getDisplayLastName() {
		return lastNameFA.equals("") ? lastNameEN : lastNameFA;
	}

	public int getNationalTeamId() {
		return nationalTeamId;
	}

	public int getPosition() {
		return position;
	}

	public int getPositionIcon() {
		switch (this.position) {
		case 0:
			return R.drawable.sdm_goalkeeper;
		case 1:
			return R.drawable.sdm_defender;
		case 2:
			return R.drawable.sdm_midfielder;
		case 3:
			return R.drawable.sdm_attacker;
		case 4:
			return R.drawable.sdm_coach;
		// Any code outside 0 to 4 shows the midfielder icon, whereas getPositionName reports
		// unknown for the same codes.
		default:
			return R.drawable.sdm_midfielder;
		}
	}

	public String getShortName() {
		// Yields an initial and the last name, e.g. first "Sam" and last "Alexander" give "S.
		// Alexander". The result is empty when there is no display first name.
		if (getDisplayFirstName().length() > 0) {
			return getDisplayFirstName().charAt(0) + ". "
					+ getDisplayLastName();
		}
		return "";
	}

	public int getWeight() {
		return weight;
	}

	public boolean hasBirthday() {
		return ((this.birthday != null) && (this.birthday.length() > 0));
	}

	public boolean hasCountry() {
		// An id of -1 counts as no country here; the fragment separately treats id 0 as unknown.
		return ((this.country != null) && (this.country.getId() != -1));
	}

	public boolean isLefti() {
		return lefti;
	}

	@Override
	public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
		// The returned function builds the request URL from the entity id and calls
		// requestWithRetry. Only a 200 response is parsed, from its "data" field, into a new
		// SDMPlayer, and the instance SDMShared.addPlayer returns is attached to the response.
		// Callers must check the code before reading the object.
		return new SDMFunction<SDMEntity, Response>(entity) {
			@Override
			public Response apply(SDMEntity player) {

				String url = String
						.format(Locale.US,
								"https://api.example/v1/player?token=%s&player_id=%d",
								"YOUR_API_TOKEN", player.getId());

				Response rs = new ServerRequester().requestWithRetry(url, null, null,
						5);

				if (rs.getCode() == 200) {
					SDMPlayer _player = new SDMPlayer(new SdmUtils().parseJsonField(
							rs.getMessage(), "data"));
					_player = SDMShared.addPlayer(_player);
					rs.setObject(_player);
				}

				return rs;
			}
		};

	}

	@Override
	public void fillFrom(Object src) {
		if (src == null) {
			return;
		}
		// A "country" value that is a JSON object marks the detailed response; anything else is
		// parsed with the flat field set. A null source leaves the player unchanged.
		if (SdmUtils.optValue(src, "country") instanceof JSONObject) {
			parseFullJson(src);
		} else {
			parseBasicJson(src);
		}
	}

	public String getTruncatedName(int threashold) {
		// Invalid players give an empty string, which also keeps charAt(0) below from running on
		// an empty first name.
		if (!this.isValid()) {
			return "";
		}
		// Thresholds above 20 use the whole first name; smaller ones abbreviate it to an initial.
		// Longer results are cut to threshold-2 characters plus "..", so the length equals the
		// threshold: with 10, "R. Alexander" (12 characters) becomes "R. Alexa..".
		String wholeName = (threashold > 20) ? getDisplayFirstName() + " "
				+ getDisplayLastName() : getDisplayFirstName().charAt(0) + ". "
				+ getDisplayLastName();
		if (wholeName.length() > threashold) {
			wholeName = wholeName.substring(0, threashold - 2) + "..";
		}
		return wholeName;
	}

	@Override
	public String getImageAddress() {
		// Ids of 0 or below have no image address and return an empty string; other ids build a
		// path ending in the id and ".png".
		return ((getId() > 0) ? "https://api.example/sites/default/files/players/150x150/"
				+ getId() + ".png" : "");
	}

	public void parseFullJson(Object src) {
		// The basic fields go first because parseBasicJson ends with setFull(false). The nested
		// objects then override the country and team ids, and the final setFull(true) marks the
		// record complete.
		parseBasicJson(src);

		Object jsonCountry = SdmUtils.optValue(src, "country");
		if (jsonCountry instanceof JSONObject) {
			SDMCountry country = new SDMCountry(jsonCountry);
			this.setCountry(country);
		}

		Object jsonClub = SdmUtils.optValue(src, "last_club_team");
		if (jsonClub instanceof JSONObject) {
			SDMTeam team = new SDMTeam(jsonClub);
			// The team is registered in SDMShared, and only its id is kept on the player.
			SDMShared.addTeam(team);
			this.setClubTeamId(team.getId());
		}

		Object jsonNational = SdmUtils.optValue(src, "last_national_team");
		if (jsonNational instanceof JSONObject) {
			SDMTeam team = new SDMTeam(jsonNational);
			SDMShared.addTeam(team);
			this.setNationalTeamId(team.getId());
		}

		setReady(true);
		setFull(true);
	}

	public void parseBasicJson(Object src) {
		// Names are trimmed, lefti is true only when the value is 1, and the country is built from
		// nationality_cid alone.
		this.setId(SdmUtils.optInt(src, "pid"));
		this.setCountry(new SDMCountry(SdmUtils.optInt(src,
				"nationality_cid")));
		this.setFirstNameEN(SdmUtils
				.optString(src, "firstname_en").trim());
		this.setFirstNameFA(SdmUtils
				.optString(src, "firstname_fa").trim());
		this.setLastNameEN(SdmUtils.optString(src,
				"lastname_en").trim());
		this.setLastNameFA(SdmUtils.optString(src,
				"lastname_fa").trim());
		this.setHeight(SdmUtils.optInt(src, "height"));
		this.setWeight(SdmUtils.optInt(src, "weight"));
		this.setLefti(SdmUtils.optInt(src, "lefti") == 1);
		this.setPosition(SdmUtils.optInt(src, "position"));
		this.setBirthday(SdmUtils.optString(src, "birthday"));
		// Team ids are taken from the team that SDMShared.addTeam returns, not straight from
		// club_tid or national_tid.
		this.setClubTeamId(SDMShared.addTeam(new SDMTeam(
				SdmUtils.optInt(src, "club_tid")))
				.getId());
		this.setNationalTeamId(SDMShared.addTeam(new SDMTeam(
				SdmUtils.optInt(src, "national_tid")))
				.getId());
		setReady(true);
		setFull(false);
	}

	public void setLastNameEN(String lastNameEN) {
		this.lastNameEN = lastNameEN;
	}

	public void setLastNameFA(String lastNameFA) {
		this.lastNameFA = lastNameFA;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public SDMEntity copy() {
		// The copy carries only the id; names are empty strings and the other fields keep their
		// defaults.
		return new SDMPlayer(getId());
	}

	@Override
	public boolean isValid() {
		// A player counts as valid only with a non-empty display first name, whether FA or EN.
		return (getDisplayFirstName() != null)
				&& (getDisplayFirstName().length() > 0);
	}

	public String getBirthday() {
		return birthday;
	}

	public int getClubTeamId() {
		return clubTeamId;
	}

	public SDMCountry getCountry() {
		return country;
	}

	public String getDisplayFirstName() {
		// The FA first name wins when it is non-null and non-empty; otherwise the EN name is
		// returned.
		return ((this.firstNameFA != null) && (!this.firstNameFA.equals("")) ? this.firstNameFA
				: firstNameEN);
	}

	public String getFirstNameEN() {
		return firstNameEN;
	}

	public String getFirstNameFA() {
		return firstNameFA;
	}

	@Override
	public SDMEntity create(Object src) {
		// Players created from a source go through SDMShared.addPlayer, and its result is what is
		// returned.
		return SDMShared.addPlayer(new SDMPlayer(src));
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setNationalTeamId(int nationalTeamId) {
		this.nationalTeamId = nationalTeamId;
	}

	public void setLefti(boolean lefti) {
		this.lefti = lefti;
	}

	public void setPitchPosition(String pitchPosition) {
		this.pitchPosition = pitchPosition;
	}

	@Override
	public int getEmptyImage() {
		return R.drawable.sdm_no_player;
	}

	@Override
	public List<SDMInfo> getInfos(Context context) {
		List<SDMInfo> infos = new ArrayList<SDMInfo>();

		if (getPosition() != 5) {
			infos.add(new SDMInfo(context.getResources().getString(
					R.string.sdm_player_position), getPositionName(context)));
		}

		// Without a birthday, or with an age of 200 or more (an implausible date), both the age
		// and birth date rows are skipped.
		if (this.hasBirthday()) {
			if (SdmUtils.yearsSince(this.getBirthday()) < 200) {
				infos.add(new SDMInfo(context.getString(R.string.sdm_player_age),""+SdmUtils.yearsSince(this.getBirthday())));
			}
		}

		if (this.hasBirthday()) {
			if (SdmUtils.yearsSince(this.getBirthday()) < 200) {
				infos.add(new SDMInfo(context.getResources().getString(
						R.string.sdm_player_is_born), SdmUtils
						.formatDateLabel(SdmUtils.parseTimestamp(this
								.getBirthday()), false, true, true,context)));
			}
		}

		if (isLefti()) {
			infos.add(new SDMInfo(context.getResources().getString(
					R.string.sdm_player_lefti), context.getResources()
					.getString(R.string.sdm_yes)));
		}

		// Height and weight rows need a positive value; 0 and -1 both count as unknown.
		if (this.getHeight() != -1 && this.getHeight() > 0)
			infos.add(new SDMInfo(context.getResources().getString(
					R.string.sdm_player_height),
					this.getHeight() + ""));

		if (this.getWeight() != -1 && getWeight() > 0)
			infos.add(new SDMInfo(context.getResources().getString(
					R.string.sdm_player_weight),
					this.getWeight() + ""));

		// Team rows resolve the stored id through SDMShared.getTeam and, when tapped, open
		// SDMTeamFragment for that team.
		if (this.clubTeamId > 0) {
			SDMTeam team = SDMShared.getTeam(this.clubTeamId);
			SDMInfo info = new SDMInfo(context.getResources().getString(
					R.string.sdm_player_club_team), team.getShortName(1000),
					team);
			info.onClickListener = SDMEntityFragment.createOpenListener(
					SDMTeamFragment.class, team);
			infos.add(info);
		}

		if (this.nationalTeamId > 0) {
			SDMTeam team = SDMShared.getTeam(this.nationalTeamId);
			SDMInfo info = new SDMInfo(context.getResources().getString(
					R.string.sdm_player_national_team), team.getShortName(1000),
					team);
			info.onClickListener = SDMEntityFragment.createOpenListener(
					SDMTeamFragment.class, team);
			infos.add(info);
		}

		// When no row applies, a single placeholder row is shown so the list is never empty.
		if (infos.size() == 0) {
			infos.add(new SDMInfo("", context.getResources().getString(
					R.string.sdm_no_entity)));
		}

		return infos;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void attachTo(SDMEntity _player) {
		// A null entity is ignored; any other entity must be an SDMPlayer, or the cast below
		// throws ClassCastException.
		if (_player == null) {
			return;
		}

		SDMPlayer newPlayer = (SDMPlayer) _player;

		// Names are replaced only when the incoming player has a display first name.
		if (newPlayer.isValid()) {
			this.setFirstNameFA(newPlayer.getFirstNameFA());
			this.setFirstNameEN(newPlayer.getFirstNameEN());
			this.setLastNameFA(newPlayer.lastNameFA);
			this.setLastNameEN(newPlayer.getLastNameEN());
		}

		// Each field is copied only when the incoming value looks set: positive height and weight,
		// a position other than -1, a non-empty birthday, and positive team ids.
		if (newPlayer.getHeight() > 0)
			this.setHeight(newPlayer.getHeight());

		if (newPlayer.getWeight() > 0)
			this.setWeight(newPlayer.getWeight());

		// Lefti can only be switched on here, never cleared, because an incoming false is skipped.
		if (newPlayer.isLefti())
			this.setLefti(newPlayer.isLefti());

		if (newPlayer.getPosition() != -1)
			this.setPosition(newPlayer.getPosition());

		if (newPlayer.hasBirthday())
			this.setBirthday(newPlayer.getBirthday());

		// The incoming country replaces the current one only when it is real and the current one
		// is missing or not full, so a fully loaded country is kept.
		if (newPlayer.hasCountry() && (!this.hasCountry() || !this.getCountry().isFull()))
			this.setCountry(newPlayer.getCountry());

		if (newPlayer.getNationalTeamId() > 0)
			this.setNationalTeamId(newPlayer.getNationalTeamId());

		if (newPlayer.getClubTeamId() > 0)
			this.setClubTeamId(newPlayer.getClubTeamId());

		// The ready and full flags are only raised, never lowered, so merging a basic record into
		// a full player leaves it full.
		if (_player.isReady())
			this.setReady(true);

		if (_player.isFull())
			this.setFull(true);
	}

	public SDMPlayer(Object src) {
		super(src);
	}

	public void setFirstNameFA(String firstNameFA) {
		this.firstNameFA = firstNameFA;
	}

	public void setFirstNameEN(String firstNameEN) {
		this.firstNameEN = firstNameEN;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setClubTeamId(int clubTeamId) {
		this.clubTeamId = clubTeamId;
	}

	public String getPositionName(Context context) {
		switch (this.position) {
		case 0:
			return context.getResources().getString(R.string.sdm_goalkeeper);
		case 1:
			return context.getResources().getString(R.string.sdm_defender);
		case 2:
			return context.getResources().getString(R.string.sdm_midfielder);
		case 3:
			return context.getResources().getString(R.string.sdm_attacker);
		case 4:
			return context.getResources().getString(R.string.sdm_coach);
		default:
			return context.getResources().getString(R.string.sdm_unknown);
		}
	}

	public String buildSummary(boolean showRole, long date,Context context) {
		// With showRole, the role word prefixes the name and the date is left out; without it, a
		// newline and the formatted date follow the name. Both forms end with the age in years and
		// the "aged" word, e.g. name, newline, date, then " 25 aged".
		String dateLabel = SdmUtils.formatDateLabel(date, false, true, false,
				context);
		return ((showRole ? context.getString(R.string.sdm_player) + " " : "")
				+ this.getTruncatedName(1000) + (!showRole ? ("\n" + dateLabel) : "") + " "
				+ SdmUtils.yearsSince(this.getBirthday()) + " " + context
				.getString(R.string.sdm_aged));
	}

	public void setCountry(SDMCountry country) {
		this.country = country;
	}

}
