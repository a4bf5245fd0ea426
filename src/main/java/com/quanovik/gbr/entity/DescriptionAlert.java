/*
 * Splits an HTML alert description into named building details for display. setDescriptionAlert
 * keeps the raw text and takes the first paragraph as semicolon-separated "label: value" pairs in
 * a fixed order, and the second paragraph as extra text. Until then, or for the input "-", every
 * field reads "-". The route field is set only through setRoute.
 */
package com.quanovik.gbr.entity;

import com.quanovik.gbr.http.ParserHTML;

import java.util.ArrayList;

public class DescriptionAlert {

    private String porch;
    private String level;
    private String rooms;
    private String windows;
    private String fronts;
    private String face;
    private String rear;
    private String balcony;
    private String typeBuild;
    private String codePorch;
    private String additionally;
    private String route;
    private String descriptionAll;

    public DescriptionAlert() {
        porch = "-";
        level = "-";
        rooms = "-";
        windows = "-";
        fronts = "-";
        face = "-";
        rear = "-";
        balcony = "-";
        typeBuild = "-";
        codePorch = "-";
        additionally = "-";
        route = "-";
        descriptionAll = "-";
    }

    /**
     * desc must be non-null and hold at least two paragraphs, the first with at least ten
     * semicolon-separated pairs, or an exception is thrown. Returns this so the call can be
     * chained after the constructor.
     */
    public DescriptionAlert setDescriptionAlert(String desc) {
        if (!desc.equalsIgnoreCase("-")) {
            descriptionAll = desc;
            ArrayList<String> val = ParserHTML.getValues(desc, "p", null, null);
            String[] s = val.get(0).split(";");
            String route = val.get(1).replaceAll("<strong>", "").replaceAll("</strong>", "");
            setParam(s, route);
        }
        return this;
    }

    /**
     * Position decides meaning: s[0] is the porch and so on up to s[9], the porch code; the
     * cleaned second paragraph goes to additionally, not to route.
     */
    private void setParam(String[] s, String route) {
        porch = getValue(s[0]);
        level = getValue(s[1]);
        rooms = getValue(s[2]);
        windows = getValue(s[3]);
        fronts = getValue(s[4]);
        face = getValue(s[5]);
        rear = getValue(s[6]);
        balcony = getValue(s[7]);
        typeBuild = getValue(s[8]);
        codePorch = getValue(s[9]);
        additionally = getValue(route);
    }

    /**
     * Keeps the text between the first and second colon and drops its first space, so "Porch: 2"
     * gives "2"; a piece with nothing after a colon throws.
     */
    private final String getValue(String param) {
        return param.split(":")[1].replaceFirst(" ", "");
    }

    public String getPorch() {
        return porch;
    }

    public String getLevel() {
        return level;
    }

    public String getRooms() {
        return rooms;
    }

    public String getWindows() {
        return windows;
    }

    public String getFronts() {
        return fronts;
    }

    public String getFace() {
        return face;
    }

    public String getRear() {
        return rear;
    }

    public String getBalcony() {
        return balcony;
    }

    public String getTypeBuild() {
        return typeBuild;
    }

    public String getCodePorch() {
        return codePorch;
    }

    public String getAdditionally() {
        return additionally;
    }

    public String getDescriptionAll() {
        return descriptionAll;
    }

    public String getRoute() {
        return route;
    }

    public DescriptionAlert setRoute(String route) {
        this.route = route;
        return this;
    }
}
