/*
 * Holds one app user's profile as plain strings, each with a getter and a setter and no checks; a
 * field left unset stays null. The example and the tests fill it and pass it to IndoorPinSDK.init
 * together with the API key. The id set here is the app's own; the SDK test shows that the
 * customer id stored afterwards parses as a number.
 */
package com.brisaro.indoorpin.sdk.model;

public class IndoorPinUser {

    private String customer_id;
    private String customer_name;
    private String customer_surname;
    private String customer_image;
    private String customer_email;
    /**
     * Free text; no set of values is enforced.
     */
    private String customer_sex;
    /**
     * Kept as a string with no format check.
     */
    private String customer_date_of_birth;

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_surname() {
        return customer_surname;
    }

    public void setCustomer_surname(String customer_surname) {
        this.customer_surname = customer_surname;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public void setCustomer_image(String customer_image) {
        this.customer_image = customer_image;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
    }

    public String getCustomer_date_of_birth() {
        return customer_date_of_birth;
    }

    public void setCustomer_date_of_birth(String customer_date_of_birth) {
        this.customer_date_of_birth = customer_date_of_birth;
    }
}
