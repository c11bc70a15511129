/*
 * Builds fixed CSS rule text for styling rendered content, with each static method assembling one
 * stylesheet fragment in a StringBuilder and returning it as a string. No state is shared between
 * the methods, so they can be called in any order and each call builds a fresh string.
 */
package com.soldelin.sdm.util;

public class CssTemplates {
    /**
     * Returns a single rule that sets the text colour to pure red under the element.style
     * selector.
     */
    public static String getRedElementStyle() {
        StringBuilder sb = new StringBuilder();
        sb.append("element.style {\n");
        sb.append("    color: #FF0000;\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Four rule blocks are concatenated, and each new block follows the previous closing brace
     * directly, with no separator between them.
     */
    public static String getBlockquoteStyle() {
        StringBuilder sb = new StringBuilder();
        sb.append("blockquote:before {\n");
        sb.append("    color: #ccc;\n");
        sb.append("    content: open-quote;\n");
        // The 4em mark is combined with a 0.1em line height and a -0.4em vertical offset so that
        // the large quote glyph does not make the first line taller.
        sb.append("    font-size: 4em;\n");
        sb.append("    line-height: 0.1em;\n");
        sb.append("    margin-left: 0.25em;\n");
        sb.append("    vertical-align: -0.4em;\n");
        sb.append("}");

        sb.append("blockquote p {\n");
        sb.append("   display:inline\n");
        sb.append("}");

        sb.append("blockquote {\n");
        sb.append("    display: block;\n");
        sb.append("    -webkit-margin-before: 1em;\n");
        sb.append("    -webkit-margin-after: 1em;\n");
        sb.append("    -webkit-margin-start: 40px;\n");
        sb.append("    -webkit-margin-end: 40px;\n");
        sb.append("}");

        sb.append("blockquote {\n");
        sb.append("    quotes: \"\u201C\" \"\u201D\" \"\u2018\" \"\u2019\";\n");
        sb.append("    background: rgb(249, 249, 249);\n");
        sb.append("    border-right: 10px solid rgb(204, 204, 204);\n");
        sb.append("    margin: 1.69231em 30px;\n");
        sb.append("    padding: 0.5em 10px;\n");
        sb.append("}");
        return sb.toString();
    }

    public static String getCenteredTextStyle() {
        StringBuilder sb = new StringBuilder();
        sb.append("Style Attribute {\n");
        sb.append("    text-align: center;\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Three blocks are built: the table itself, which fills its container at width 100% with
     * max-width as a cap, then its cells, then its rows.
     */
    public static String getTableStyle() {
        StringBuilder sb = new StringBuilder();
        sb.append("table {\n");
        sb.append("   border-collapse: collapse;\n");
        sb.append("   direction: ltr;\n");
        sb.append("   max-width: 100%;\n");
        sb.append("   width:100%;\n");
        sb.append("   height: auto;\n");
        sb.append("} ");

        sb.append("table td {\n");
        sb.append("    padding: 5px;\n");
        sb.append("    border-top: 1px solid #ffffff;\n");
        sb.append("    border-bottom: 1px solid #e0e0e0;\n");
        sb.append("    border-left: 1px solid #e0e0e0;\n");
        sb.append("    background: #fafafa;\n");
        // The plain colour is declared first and the prefixed gradients after it, so a parser that
        // rejects a later declaration drops it and keeps the earlier one.
        sb.append("    background: -webkit-gradient(linear,left top,left bottom,from(#fbfbfb),to(#fafafa));\n");
        sb.append("    background: -moz-linear-gradient(top,#fbfbfb,#fafafa);\n");
        sb.append("}");

        sb.append("table tr {\n");
        sb.append("    text-align: center;\n");
        sb.append("    padding-right: 5px;\n");
        sb.append("}");
        return sb.toString();
    }
}
