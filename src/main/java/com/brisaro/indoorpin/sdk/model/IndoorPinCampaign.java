/*
 * Mutable record of one campaign: ids, an event (proximity, rate, title, description, image,
 * action URL and text) and a display template (colors and sizes kept as raw strings), plus a raw
 * json string. parseJSONObject copies values from a JSONObject into this instance key by key and
 * returns the same instance, so it can be chained after construction. Keys that are missing or
 * JSON null are skipped and the field keeps its previous value, so re-parsing into a reused object
 * can mix old and new data.
 */
package com.brisaro.indoorpin.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorPinCampaign {
    /**
     * Integer ids default to 0 until set, so 0 cannot be told apart from an id absent in the JSON.
     */
    private int campaign_id;
    private String campaign_name;
    private int type_id;
    private int branch_id;
    private int beacon_id;

    private int event_id;
    /**
     * Stored exactly as received; no set of proximity values is enforced here.
     */
    private String event_proximity;
    /**
     * Taken from JSON as an int with no range check, so negative values are kept.
     */
    private int event_max_rate;
    private String event_title;
    private String event_description;
    private String event_image;
    private String event_action_url;
    private String event_action_text;

    private int template_id;
    /**
     * Template colors are the received strings, not parsed Color ints; a consumer must parse them,
     * for example with Color.parseColor for "#RRGGBB" values.
     */
    private String template_bgcolor;
    private String template_title_color;
    private String template_title_txt_color;
    private String template_description_color;
    private String template_description_txt_color;
    private String template_button_color;
    private String template_button_txt_color;

    /**
     * Sizes are strings too, so units and numeric parsing are left to whoever reads them.
     */
    private String template_title_size;
    private String template_description_size;
    private String template_button_size;
    private int company_id;

    /**
     * Only set through setJson; parseJSONObject never fills it, so callers must store the raw text
     * themselves if they need it.
     */
    private String json;

    public void popupShow(){
    }

    /**
     * Throws JSONException if a present key holds a value of the wrong kind. Fields set before the
     * failing key stay set, so a failed parse can leave the object partly filled.
     */
    public IndoorPinCampaign parseJSONObject(JSONObject indoorPinCampaignJSONObject) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so
        // {"campaign_id":null} leaves campaign_id at its current value.
        if(!indoorPinCampaignJSONObject.isNull("campaign_id")) {
            // getInt coerces numbers and numeric strings, so 7, 7.9 and "7" all store 7; a
            // non-numeric string like "abc" throws.
            setCampaign_id(indoorPinCampaignJSONObject.getInt("campaign_id"));
        }

        if(!indoorPinCampaignJSONObject.isNull("campaign_name")) {
            // getString turns any non-null value into text, so a numeric name such as 12 is stored
            // as "12".
            setCampaign_name(indoorPinCampaignJSONObject.getString("campaign_name"));
        }

        if(!indoorPinCampaignJSONObject.isNull("type_id")) {
            setType_id(indoorPinCampaignJSONObject.getInt("type_id"));
        }

        if(!indoorPinCampaignJSONObject.isNull("branch_id")) {
            setBranch_id(indoorPinCampaignJSONObject.getInt("branch_id"));
        }

        if(!indoorPinCampaignJSONObject.isNull("beacon_id")) {
            setBeacon_id(indoorPinCampaignJSONObject.getInt("beacon_id"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_id")) {
            setEvent_id(indoorPinCampaignJSONObject.getInt("event_id"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_proximity")) {
            setEvent_proximity(indoorPinCampaignJSONObject.getString("event_proximity"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_max_rate")) {
            setEvent_max_rate(indoorPinCampaignJSONObject.getInt("event_max_rate"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_title")) {
            setEvent_title(indoorPinCampaignJSONObject.getString("event_title"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_description")) {
            setEvent_description(indoorPinCampaignJSONObject.getString("event_description"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_image")) {
            // The image reference is kept as-is; nothing here checks that it is a full URL or adds
            // a base address.
            setEvent_image(indoorPinCampaignJSONObject.getString("event_image"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_action_url")) {
            setEvent_action_url(indoorPinCampaignJSONObject.getString("event_action_url"));
        }

        if(!indoorPinCampaignJSONObject.isNull("event_action_text")) {
            setEvent_action_text(indoorPinCampaignJSONObject.getString("event_action_text"));
        }

        if(!indoorPinCampaignJSONObject.isNull("template_id")) {
            setTemplate_id(indoorPinCampaignJSONObject.getInt("template_id"));
        }

        // campaign_id and template_id are read a second time; from the same JSONObject they assign
        // the values already set above, so the outcome is unchanged.
        if(!indoorPinCampaignJSONObject.isNull("campaign_id")) {
            setCampaign_id(indoorPinCampaignJSONObject.getInt("campaign_id"));

        }if(!indoorPinCampaignJSONObject.isNull("template_id")) {
            setTemplate_id(indoorPinCampaignJSONObject.getInt("template_id"));

        }if(!indoorPinCampaignJSONObject.isNull("template_bgcolor")) {
            // Each remaining template key follows the same skip-if-null rule, and its value is
            // kept as a raw string.
            setTemplate_bgcolor(indoorPinCampaignJSONObject.getString("template_bgcolor"));

        }if(!indoorPinCampaignJSONObject.isNull("template_title_color")) {
            setTemplate_title_color(indoorPinCampaignJSONObject.getString("template_title_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_title_txt_color")) {
            setTemplate_title_txt_color(indoorPinCampaignJSONObject.getString("template_title_txt_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_description_color")) {
            setTemplate_description_color(indoorPinCampaignJSONObject.getString("template_description_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_description_txt_color")) {
            setTemplate_description_txt_color(indoorPinCampaignJSONObject.getString("template_description_txt_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_button_color")) {
            setTemplate_button_color(indoorPinCampaignJSONObject.getString("template_button_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_button_txt_color")) {
            setTemplate_button_txt_color(indoorPinCampaignJSONObject.getString("template_button_txt_color"));

        }if(!indoorPinCampaignJSONObject.isNull("template_title_size")) {
            setTemplate_title_size(indoorPinCampaignJSONObject.getString("template_title_size"));

        }if(!indoorPinCampaignJSONObject.isNull("template_description_size")) {
            setTemplate_description_size(indoorPinCampaignJSONObject.getString("template_description_size"));

        }if(!indoorPinCampaignJSONObject.isNull("template_button_size")) {
            setTemplate_button_size(indoorPinCampaignJSONObject.getString("template_button_size"));

        }if(!indoorPinCampaignJSONObject.isNull("company_id")) {
            // company_id is the last key, so an int-coercion failure here throws after every
            // template field has already been written.
            setCompany_id(indoorPinCampaignJSONObject.getInt("company_id"));

        }
        // Returns this rather than a new object, so the caller's instance is the one changed.
        return this;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getEvent_proximity() {
        return event_proximity;
    }

    public void setEvent_proximity(String event_proximity) {
        this.event_proximity = event_proximity;
    }

    public int getEvent_max_rate() {
        return event_max_rate;
    }

    /**
     * No clamp is applied, so whatever rate is passed is what getEvent_max_rate returns.
     */
    public void setEvent_max_rate(int event_max_rate) {
        this.event_max_rate = event_max_rate;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_description() {
        return event_description;
    }

    public void setEvent_description(String event_description) {
        this.event_description = event_description;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }

    public String getEvent_action_url() {
        return event_action_url;
    }

    public void setEvent_action_url(String event_action_url) {
        this.event_action_url = event_action_url;
    }

    public String getEvent_action_text() {
        return event_action_text;
    }

    public void setEvent_action_text(String event_action_text) {
        this.event_action_text = event_action_text;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_bgcolor() {
        return template_bgcolor;
    }

    public void setTemplate_bgcolor(String template_bgcolor) {
        this.template_bgcolor = template_bgcolor;
    }

    public String getTemplate_title_color() {
        return template_title_color;
    }

    public void setTemplate_title_color(String template_title_color) {
        this.template_title_color = template_title_color;
    }

    public String getTemplate_title_txt_color() {
        return template_title_txt_color;
    }

    public void setTemplate_title_txt_color(String template_title_txt_color) {
        this.template_title_txt_color = template_title_txt_color;
    }

    public String getTemplate_description_color() {
        return template_description_color;
    }

    public void setTemplate_description_color(String template_description_color) {
        this.template_description_color = template_description_color;
    }

    public String getTemplate_description_txt_color() {
        return template_description_txt_color;
    }

    public void setTemplate_description_txt_color(String template_description_txt_color) {
        this.template_description_txt_color = template_description_txt_color;
    }

    public String getTemplate_button_color() {
        return template_button_color;
    }

    public void setTemplate_button_color(String template_button_color) {
        this.template_button_color = template_button_color;
    }

    public String getTemplate_button_txt_color() {
        return template_button_txt_color;
    }

    public void setTemplate_button_txt_color(String template_button_txt_color) {
        this.template_button_txt_color = template_button_txt_color;
    }

    public String getTemplate_title_size() {
        return template_title_size;
    }

    public void setTemplate_title_size(String template_title_size) {
        this.template_title_size = template_title_size;
    }

    public String getTemplate_description_size() {
        return template_description_size;
    }

    public void setTemplate_description_size(String template_description_size) {
        this.template_description_size = template_description_size;
    }

    public String getTemplate_button_size() {
        return template_button_size;
    }

    public void setTemplate_button_size(String template_button_size) {
        this.template_button_size = template_button_size;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    /**
     * Null unless setJson was called; parsing does not touch it.
     */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    public int getCampaign_id() {
        return campaign_id;
    }

    /**
     * Called twice from parseJSONObject when campaign_id is present, with the same value both
     * times.
     */
    public void setCampaign_id(int campaign_id) {
        this.campaign_id = campaign_id;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(int branch_id) {
        this.branch_id = branch_id;
    }

    public int getBeacon_id() {
        return beacon_id;
    }

    /**
     * Shares its field name with IndoorPinBeacon's beacon_id, but nothing here links the two
     * objects.
     */
    public void setBeacon_id(int beacon_id) {
        this.beacon_id = beacon_id;
    }
}
