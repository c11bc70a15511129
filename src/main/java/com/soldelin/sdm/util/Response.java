package com.soldelin.sdm.util;

/**
 * Result of a server request: the HTTP or body code, an internal code, the body text and the
 * object parsed from it. The tag names the receiver when the response goes out on the event bus.
 */
public class Response {
    private int code;
    // Until the body gives its own, the internal code is the transport code.
    private int codeInternal;
    private String message;
    private Object object;
    private String tag;

    public Response(int code) {
        this(code, "");
    }

    public Response(int code, String message) {
        this.code = code;
        this.codeInternal = code;
        this.message = message;
    }

    /**
     * On a 200 reply the body's "code" and "code_internal" replace the codes and its "data"
     * becomes the object. Returns this.
     */
    public Response withParsedData() {
        if (code == 200) {
            Object parsed = new SdmUtils().parseJson(message);
            code = SdmUtils.optInt(parsed, "code");
            codeInternal = SdmUtils.optInt(parsed, "code_internal");
            object = SdmUtils.optValue(parsed, "data");
        }
        return this;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCodeInternal() {
        return codeInternal;
    }

    public void setCodeInternal(int codeInternal) {
        this.codeInternal = codeInternal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
