// Stand-in for the Qiyu SDK's ProductDetail: a product shown in the chat (the app passes none).
package com.qiyukf.unicorn.api;

public class ProductDetail {
}
