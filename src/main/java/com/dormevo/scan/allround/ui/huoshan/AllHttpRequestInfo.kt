package com.dormevo.scan.allround.ui.huoshan

/**
 * The parts of the request that go into the canonical request.
 */
class AllHttpRequestInfo {
    var strHTTPRequestMethod = ""
    var strCanonicalURI = ""
    var strCanonicalQueryString = ""
    var headers: Map<String, String> = emptyMap()
}
