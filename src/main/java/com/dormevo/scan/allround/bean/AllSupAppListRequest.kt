package com.dormevo.scan.allround.bean

/**
 * Declares no members, so its instances carry no data.
 */
class AllSupAppListRequest
