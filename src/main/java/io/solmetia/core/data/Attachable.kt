/*
 * Contract for file-like items: URL, Int icon, name, extension and formatted size.
 */
package io.solmetia.core.data

interface Attachable {

    val fileUrl: String

    val fileIcon: Int

    var name: String

    var filenameExt: String

    var formattedSize: String
}
