/*
 * Holds an image attachment's name, extension and URL; the gallery loads fullUrl.
 */
package br.welvora.app.widget.gallery

class AttachmentImage(val name: String, val ext: String, val fullUrl: String)
