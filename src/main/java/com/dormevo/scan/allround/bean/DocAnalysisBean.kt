/*
 * Holds the reply's result count and its results; each result pairs a words type with one
 * WordsBean.
 */
package com.dormevo.scan.allround.bean

/**
 * Baidu ocr doc_analysis (exam paper) reply.
 */
data class DocAnalysisBean(
    var log_id: Long? = null,
    var results_num: Int = 0,
    var results: List<DocResult>? = null
) {
    data class DocResult(
        var words_type: String? = null,
        var words: WordsBean? = null
    )
}
