package com.dormevo.scan.allround.ui.huoshan

/**
 * Keys, region, service and X-Date of one signed request.
 */
class AllCredentials {
    var accessKeyID = ""
    var secretAccessKey = ""
    var region = ""
    var service = ""
    var date = ""
}
