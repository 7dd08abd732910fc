/*
 * Callbacks for approving or rejecting an event by id and for downloading a document.
 */
package br.welvora.app.feed;

import io.solmetia.core.data.DocumentJson;

public interface IFeed {
	void onApproveEvent(String id);

	void onRejectEvent(String id);

	void onDownloadClick(DocumentJson document);
}
