/*
 * Declares the data a comment row needs: author, text, timestamps, generated flag, status and
 * attachments.
 */
package br.welvora.app.comment

import io.solmetia.core.data.Attachable
import io.solmetia.core.data.UserDataJson

interface Comment {
    var id: String?
    var creationDate: Long?
    var text: String?
    var createdBy: UserDataJson?
    var generated: Boolean?
    val status: String?
    val attachables: List<Attachable>?
}
