// Stands in for the account SDK's callback that receives the app's service keys.
package accountsdk.info.account

abstract class AccountInfoCallback {
    open fun baiduInfro(ak: String?, sk: String?) {}

    open fun jishuInfro(appKey: String?) {}

    open fun zijieInfro(ak: String?, sk: String?) {}

    open fun error() {}
}
