package com.dormevo.scan.allround.ui.huoshan

/**
 * Signing algorithm, signed header names, the yyyyMMdd date and the credential scope.
 */
class AllMetaData {
    var algorithm = ""
    var signedHeaders = ""
    var date = ""
    var credentialScope = ""
}
