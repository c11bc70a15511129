/*
 * Models one content item read from server JSON, either as a summary or as a full detail record,
 * and renders its body as an HTML page. fillFrom picks the form by whether the JSON has a body.
 * The detail path runs the summary path first, then adds the teaser, cleaned content, image, video
 * and download links, and marks the node full. The loader fetches one item by id and attaches the
 * parsed Node to the Response.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.CssTemplates;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Node extends SDMEntity {

    public static String RATES_URL = "https://www.newsportal.example/api3/node/%d/rates";
    private int uid;
    private String type;
    private String title;
    private long created;
    private String url;
    private String content;
    private String mediaLink;
    private String teaser;
    private boolean isPremium;
    private ArrayList<Link> downloadLinks;

    public Node(Object obj) {
        super(obj);
    }

    /**
     * Text fields and the link list start empty, so getters and addDownloadLink work before any
     * JSON is read.
     */
    public Node(int nid) {
        super(nid);
        downloadLinks = new ArrayList<>();
        content = "";
        title = "";
        teaser = "";
        url = "";
    }

    public String getType() {
        return type;
    }

    public boolean isPremium() {
        return isPremium;
    }

    @Override
    public SDMEntity create(Object obj) {
        return new Node(obj);
    }

    @Override
    public SDMEntity copy() {
        // Keeps only the id; every other field gets the empty defaults of the int constructor.
        return new Node(getId());
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                String url = String.format(Locale.US, RATES_URL, entity.getId());
                Response res = new ServerRequester().requestWithRetry(url, null, null, 5);
                // The response message is parsed as JSON, and the new Node is stored on the same
                // Response for the caller to read.
                res.setObject(new Node(new SdmUtils().parseJson(res.getMessage())));
                return res;
            }
        };
    }

    private void fillFromDetail(Object node) {
        // Runs first so the summary fields are set, and content, teaser and links are reset,
        // before the detail fields overwrite them; the title it sets is reused for the video link
        // below.
        fillFromSummary(node);
        String teaserHtml = SdmUtils.optString(SdmUtils.optFirstElement(node, "field_teaser"), "value");
        setTeaser(Html.fromHtml(teaserHtml).toString().trim());
        String contentHtml = SdmUtils.optString(SdmUtils.optFirstElement(node, "body"), "value");
        // Strips style attributes that begin with height, width or font-size, then removes
        // paragraphs that wrap an iframe; the greedy match runs from the first such paragraph to
        // the last closing one on the same line.
        contentHtml = contentHtml.replaceAll("style=\"(height|width|font-size)[^\"]*\"", "").replaceAll("<p[^<]*><iframe.*<\\/iframe><\\/p>", "").trim();
        // Makes quoted root-relative /sites paths absolute on the site host, so they no longer
        // depend on the base URL the WebView is given.
        contentHtml = contentHtml.replaceAll("\"/sites", "\"" + "https://www.newsportal.example" + "/sites");
        setContent(contentHtml);
        String image = SdmUtils.optString(SdmUtils.optFirstElement(node, "field_thumbnail"), "uri");
        image = SdmUtils.toPublicFileUrl(image);
        setImageAddress(image);
        Object videoFields = SdmUtils.optFirstElement(node, "field_video");
        String video = SdmUtils.optString(videoFields, "uri");
        video = SdmUtils.toPublicFileUrl(video);
        setMediaLink(video);
        // Uses the node title and the video's filesize; if the resulting URL is null or empty,
        // addDownloadLink drops the link.
        Link link = new Link(getTitle(), video, SdmUtils.optInt(videoFields, "filesize"));
        addDownloadLink(link);
        Object[] links = SdmUtils.optArray(node, "field_links");
        // A missing links array ends the loop at once; each entry becomes a link with file size 0.
        for (int i = 0; links != null && i < links.length; i++) {
            link = new Link(
                    SdmUtils.optString(links[i], "title"),
                    SdmUtils.optString(links[i], "url")
            );
            addDownloadLink(link);
        }
        setReady(true);
        setFull(true);
    }

    private void fillFromSummary(Object node) {
        setId(SdmUtils.optInt(node, "nid"));
        setUid(SdmUtils.optInt(node, "uid"));
        setTitle(SdmUtils.optString(node, "title"));
        setType(SdmUtils.optString(node, "type"));
        setCreated(SdmUtils.optLong(node, "created"));
        setUrl(SdmUtils.optString(node, "url"));
        setImageAddress(SdmUtils.optString(node, "image"));
        setPremium(SdmUtils.optInt(node, "premium") == 1);
        setContent("");
        setTeaser("");
        setDownloadLinks(new ArrayList<Link>());
        setReady(true);
        // A summary never counts as full, so NodeFragment shows only header fields and skips the
        // HTML body.
        setFull(false);
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public void setDownloadLinks(ArrayList<Link> downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAgo(boolean omitSeconds, Context context) {
        long elapsedSeconds = SdmUtils.secondsElapsed(getCreated());
        // A positive elapsed time gives the formatted duration plus the localized suffix; zero or
        // less, as with a created time in the future, gives the wrong-timezone string instead.
        return elapsedSeconds > 0 ? SdmUtils.formatDuration(elapsedSeconds, omitSeconds, context) + " " + context.getResources().getString(R.string.sdm_time_before) : context.getResources().getString(R.string.sdm_time_wrong_timezone);
    }

    public long getCreated() {
        return created;
    }

    public ArrayList<Link> getDownloadLinks() {
        return downloadLinks;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void fillFrom(Object object) {
        // Any object with a body key is parsed as detail, and all others as summary.
        if (SdmUtils.optValue(object, "body") != null) {
            fillFromDetail(object);
        } else {
            fillFromSummary(object);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public void addDownloadLink(Link downloadLink) {
        // Title and URL must both be non-null and non-empty; otherwise the link is ignored without
        // error.
        if (downloadLink != null && downloadLink.hasTitle() && downloadLink.hasUrl()) {
            downloadLinks.add(downloadLink);
        }
    }

    public String buildHtml(Context context) {
        Log.d(Node.class.getSimpleName(), SdmUtils.colorToHex(R.color.sdm_grey_900, context));
        // The font path is relative, so it resolves against the base URL passed to the WebView
        // along with this HTML; the body is set right-to-left and justified.
        return "<html><head><meta http-equiv=\"content-type\" content=\"text/html;\" charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style type=\"text/css\">" +
                CssTemplates.getRedElementStyle() +
                CssTemplates.getTableStyle() +
                CssTemplates.getCenteredTextStyle() +
                CssTemplates.getBlockquoteStyle() +

                "@font-face {font-family: MyFont;src: url(\"fonts/Shabnam-Light.ttf\")} " +
                "body {line-height: 175%;font-family: MyFont;text-align: justify;font-size:0.85em;color: " + SdmUtils.colorToHex(R.color.sdm_grey_900, context) + "} " +
                "img{height:auto;min-width: 50px;min-height: 50px;margin:8px 0;max-width:100%;} " +
                "</style>" +
                "</head><body dir=\"rtl\">" + getContent() + "</body></html>";
    }

    @Override
    public int getEmptyImage() {
        return R.drawable.sdm_node_empty;
    }
}
