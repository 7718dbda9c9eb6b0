// Stand-in for the Qiyu SDK's YSFOptions: the options of the customer-service chat.
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public UICustomization uiCustomization;
}
