/*
 * Reuses the URL, tag, parameters, headers and id inherited from GetBuilder, but builds them as an
 * OtherRequest with the method HEAD.
 */
package com.mivivel.wish.net.builder;

import com.mivivel.wish.net.request.OtherRequest;
import com.mivivel.wish.net.request.RequestCall;

public class HeadBuilder extends GetBuilder
{

    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
