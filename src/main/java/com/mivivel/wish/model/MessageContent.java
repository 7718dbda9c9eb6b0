/*
 * Plain holder for a message body's fields, whose toString joins all seven as name:value pairs.
 */
package com.mivivel.wish.model;

public class MessageContent {

    public int _lctype;
    public String _lctext;
    public String _lcattrs;
    public String _lcfile;
    public String url;
    public String objId;
    public String metaData;

    @Override
    public String toString() {
        // Null fields appear as the text null.
        return "type:" + _lctype + ",text:" + _lctext + ",attrs:" + _lcattrs + ",file:" + _lcfile + ",url:" + url + ",objId:" + objId + ",metaData:" + metaData;
    }
}
