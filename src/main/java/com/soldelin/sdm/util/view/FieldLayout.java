/*
 * Lays out a football pitch and places player cells on it from a match's squad list. setMatch
 * stores the squads and calls setupField, which inflates the pitch, orients it for portrait or
 * landscape and calls refreshPlayers. That call first builds the cells through toOccupancy and
 * showFormation, whose posted task then calls refreshPlayers again to fill each cell with a
 * player's number, name, photo and click action. Cells are found again by a string tag such as "H
 * AM CL", which positionTag builds the same way for both cells and squad entries, so the two must
 * stay in step. The vertical and populated fields record which orientation and which set of cells
 * are currently on screen.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatchSquad;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.view.SDMImageDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FieldLayout extends RelativeLayout {
    private SDMMatch match;
    /**
     * Squad entries as returned by the match; null until a match is set, and while null
     * refreshPlayers does nothing.
     */
    private List<List<SDMMatchSquad>> squads;
    /**
     * Orientation the current pitch was inflated for; it is compared with the live orientation to
     * decide whether to rebuild.
     */
    private boolean vertical;
    /**
     * True once showFormation's posted task has added the cells; setupField resets it so the next
     * refresh builds them again.
     */
    private boolean populated = false;


    /**
     * Builds the pitch at once for the current orientation; squads are still null here, so no
     * cells are added until setMatch.
     */
    public FieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupField(context, SDMViewUtils.isPortrait(context));
    }

    /**
     * Turns a pitch position such as "AM CL" into {row, column} indexes, here {1, 1}; after
     * normalizeCode, "D2 CR" becomes {3, 3}. A code without a space yields {-1, -1}, which callers
     * treat as no position. Only the first two space-separated tokens are read.
     */
    private int[] parsePositionPair(String position) {
        int pair[] = {-1, -1};
        position = normalizeCode(position);
        if (!position.contains(" "))
            return pair;
        StringTokenizer tokenizer = new StringTokenizer(position, " ");

        String line = tokenizer.nextToken();
        int i = parseLine(line);

        line = tokenizer.nextToken();
        int j = parseLine(line);

        pair[0] = i;
        pair[1] = j;

        return pair;
    }

    /**
     * Maps both row codes (A, AM, M, D1, GK) and column codes (L, CL, C, CR, R) to 0 to 4, so the
     * same method serves both tokens; any other code gives -1. These codes must match the names
     * positionTag writes.
     */
    private int parseLine(String line) {
        switch (line) {
            case "A":
            case "L":
                return 0;
            case "AM":
            case "CL":
                return 1;
            case "M":
            case "C":
                return 2;
            case "D1":
            case "CR":
                return 3;
            case "GK":
            case "R":
                return 4;
        }

        return -1;
    }

    /**
     * Rebuilds the whole pitch. Old children are removed first because inflate adds to this
     * layout, and a second call would otherwise stack another pitch on top. Clearing populated
     * makes refreshPlayers create fresh cells in the new layout.
     */
    public void setupField(Context context, boolean isPortrait) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (getChildCount() > 0)
            removeAllViews();

        inflater.inflate(R.layout.sdm_field, this);

        RelativeLayout field_bg = (RelativeLayout) findViewById(R.id.field_base);
        LinearLayout field = (LinearLayout) findViewById(R.id.field);

        // In portrait the lines are stacked top to bottom; in landscape they sit side by side.
        field.setOrientation(isPortrait ? LinearLayout.VERTICAL: LinearLayout.HORIZONTAL);

        field_bg.setBackgroundResource(isPortrait ? R.drawable.sdm_field_vertical : R.drawable.sdm_field_horizontal);

        vertical = isPortrait;
        populated = false;

        refreshPlayers(isPortrait);
    }

    /**
     * Does one of three things depending on state: rebuild the pitch if the orientation changed,
     * build the cells if they do not exist yet, or else fill the existing cells with player data.
     * The first two paths end up calling this method again, so a single call can pass through all
     * three stages.
     */
    private void refreshPlayers(boolean isPortrait) {
        if (squads == null) return;

        if (vertical != isPortrait) {
            setupField(getContext(), isPortrait);
            return;
        }
        if (!populated) {
            showFormation(toOccupancy(squads), isPortrait);
            return;
        }

        for (int i = 0; i < squads.size(); i++) {
            final List<SDMMatchSquad> ps = squads.get(i);
            for (int j = 0; j < ps.size(); j++) {
                SDMMatchSquad p = ps.get(j);
                String tag = squadTag(p);

                // An empty tag means the position could not be parsed, so there is no cell to look
                // up.
                if (tag.length() <= 0) continue;

                final SDMPlayer player = SDMShared.getPlayer(p.getPid());

                View v = findViewWithTag(tag);
                // Entries whose player is not known to SDMShared, or whose position has no cell,
                // are skipped without error.
                if (v == null || player == null) continue;
                // With shirt number 9 the text becomes "9 " plus the last name, and the span below
                // colours the characters before the first space, here just "9", grey. Without a
                // number there is no prefix and no span.
                String playerNumber = p.getShirtNumber() > 0 ? p.getShirtNumber() + " " : "";
                String playerName = playerNumber + player.getDisplayLastName();

                SpannableString name = new SpannableString(playerName);
                if (p.getShirtNumber() > 0)
                    name.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sdm_grey_300)), 0, playerName.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((SDMTextView) v.findViewById(R.id.player_name)).setText(name);
                v.setVisibility(View.VISIBLE);
                // Tapping a cell opens the detail fragment for that player.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SDMPlayerFragment().show(player);
                    }
                });
                RoundedImageView image = (RoundedImageView) v.findViewById(R.id.player_image);
                SDMImageDisplay.displayImage(player, image, true);
                image.mutateBackground(true);
                image.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Builds the cell views from an occupancy array indexed [side][row][column]. The work is
     * posted to the pitch view, so it runs later on the UI thread; when it finishes it marks the
     * pitch populated and calls refreshPlayers to fill the cells. A null array does nothing.
     */
    public void showFormation(final boolean[][][] array, final boolean isPortrait) {
        if (array == null) return;
        final RelativeLayout field_bg = (RelativeLayout) findViewById(R.id.field_base);
        final LinearLayout field = (LinearLayout) findViewById(R.id.field);
        field_bg.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // player cells stretch across the line, sharing its length by weight
                int playerW = isPortrait ? 0 : LayoutParams.MATCH_PARENT;
                int playerH = isPortrait ? LayoutParams.MATCH_PARENT : 0;
                int w = 0, h = 0;

                // Side 1 (away, see toOccupancy) is drawn first with its rows reversed, so its
                // goalkeeper row comes first and its attack row lands in the middle. Side 0 (home)
                // follows in row order and ends with its goalkeeper row.
                for (int z = 1; z >= 0; z--) {
                    boolean[][] field_map = array[z];
                    boolean isMirror = z == 0;

                    if (isMirror) {
                        // A fixed 15dp invisible spacer separates the two halves; it runs across
                        // the pitch, so its 15dp side lies along the pitch's length.
                        int low = SDMViewUtils.dpToPx(15, getContext());
                        View dummy = new View(getContext());
                        dummy.setVisibility(View.INVISIBLE);
                        field.addView(dummy, isPortrait ? LayoutParams.MATCH_PARENT : low, isPortrait ? low : LayoutParams.MATCH_PARENT);
                    }

                    for (int i = 0; i < field_map.length; i++) {
                        final int y = i;
                        int y2 = isMirror ? y : field_map.length - y - 1;

                        // Each line gets an equal weighted share of the pitch's length and lays
                        // its cells out across it.
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sdm_field_type, field, false);
                        layout.setOrientation(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                        w = isPortrait ? LayoutParams.MATCH_PARENT : 0;
                        h = isPortrait ? 0 : LayoutParams.MATCH_PARENT;
                        layout.setLayoutParams(new LinearLayout.LayoutParams(w, h, 1.0f));
                        field.addView(layout);

                        boolean[] field_line = field_map[y2];

                        int number_of_placed_players = 0;
                        for (int x = 0; x < field_line.length; x++) {
                            // Columns are reversed for the away side in portrait and for the home
                            // side in landscape, so in either orientation each side's left and
                            // right are mirrored relative to the other. This reads the vertical
                            // field, which setupField has already set to the same value as
                            // isPortrait.
                            int x2 = !isMirror && vertical || isMirror && !vertical ? field_line.length - x - 1 : x;
                            if (!field_line[x2]) continue;

                            // The tag, for example "A GK C" for the away goalkeeper in column 2,
                            // is how refreshPlayers finds this cell later.
                            String position = positionTag(isMirror, y2, x2);

                            View view = inflater.inflate(R.layout.sdm_field_player, layout, false);
                            view.setLayoutParams(new LinearLayout.LayoutParams(playerW, playerH, 1.0f));
                            view.setTag(position);
                            layout.addView(view);
                            view.setVisibility(View.VISIBLE);
                            number_of_placed_players += 1;
                        }

                        // A line with no players still gets one invisible placeholder cell.
                        if (number_of_placed_players != 0) continue;
                        View view = inflater.inflate(R.layout.sdm_field_player, layout, false);
                        view.setLayoutParams(new LinearLayout.LayoutParams(playerW, playerH, 1.0f));
                        layout.addView(view);
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                populated = true;
                refreshPlayers(isPortrait);
            }
        });


    }

    /**
     * Only a different, non-null match object rebuilds the pitch. The same object or null keeps
     * the current cells and only triggers a refresh if the orientation has changed since the last
     * build. A match without squads gets an empty list, which draws an empty pitch rather than
     * skipping the build.
     */
    public void setMatch(SDMMatch match) {
        boolean isPortrait = SDMViewUtils.isPortrait(getContext());

        if ((match != null && this.match != match)) {
            this.match = match;
            if (match.getSquads() != null)
                squads = match.getSquads();
            else
                squads = new ArrayList<>();
            // A new field, so the cells fit this match's positions.
            setupField(getContext(), isPortrait);
        } else if (vertical != isPortrait)
            refreshPlayers(isPortrait);
    }

    /**
     * Marks occupied cells in a 2×5×5 [side][row][column] array. Because of the XOR, home players
     * (z = 1) land in side 0 and away players in side 1. Entries whose position does not parse are
     * skipped, and two players at the same position fill a single cell.
     */
    private boolean[][][] toOccupancy(List<List<SDMMatchSquad>> squads) {
        if (squads == null) return null;
        boolean[][][] field_map = new boolean[2][5][5];


        for (int i = 0; i < squads.size(); i++) {
            List<SDMMatchSquad> ps = squads.get(i);
            for (int j = 0; j < ps.size(); j++) {


                SDMMatchSquad p = ps.get(j);
                int z = p.isHome() ? 1 : 0;
                int pos[] = parsePositionPair(p.getPitchPosition());
                int x = pos[0];
                int y = pos[1];

                if (x < 0 || y < 0) continue;
                field_map[z ^ 1][x][y] = true;
            }

        }

        return field_map;
    }

    /**
     * Folds D2 into D1 and DM into M, so those players share the D1 and M rows; the replacements
     * act on substrings anywhere in the code.
     */
    private String normalizeCode(String code) {
        code = code.replace("D2", "D1");
        code = code.replace("DM", "M");
        return code;
    }

    /**
     * Builds a cell tag "<side> <row> <column>", with side "H" for home or "A" for away, using the
     * same codes parseLine reads. Any index outside 0 to 4, such as the -1 from an unparsed
     * position, yields an empty string.
     */
    private String positionTag(boolean isMirror, int y2, int x2) {
        String tag = isMirror ? "H " : "A ";
        switch (y2) {
            case 0:
                tag += "A";
                break;
            case 1:
                tag += "AM";
                break;
            case 2:
                tag += "M";
                break;
            case 3:
                tag += "D1";
                break;
            case 4:
                tag += "GK";
                break;
            default:
                return "";
        }
        tag += " ";
        switch (x2) {
            case 0:
                tag += "L";
                break;
            case 1:
                tag += "CL";
                break;
            case 2:
                tag += "C";
                break;
            case 3:
                tag += "CR";
                break;
            case 4:
                tag += "R";
                break;
            default:
                return "";
        }
        return tag;
    }

    /**
     * Rebuilds a squad entry's tag from its own position and home flag, so it equals the tag
     * showFormation gave the matching cell; a home "D2 L" entry gives "H D1 L".
     */
    private String squadTag(SDMMatchSquad p) {
        int pos[] = parsePositionPair(p.getPitchPosition());
        int y2 = pos[0];
        int x2 = pos[1];

        return positionTag(p.isHome(), y2, x2);
    }
}
