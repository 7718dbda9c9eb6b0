/*
 * Plain mutable holder for three string properties, each with a getter and setter and no
 * validation, so any field stays null until set.
 */
package com.mivivel.http.entity;

public class CSBean {
    private String homePage;
    private String kefuUrl;
    private String telephone;

    public String getHomePage() {
        return homePage;
    }

    public String getKefuUrl() {
        return kefuUrl;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public void setKefuUrl(String kefuUrl) {
        this.kefuUrl = kefuUrl;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
