/*
 * Feed items expose a main entity id; commentable ones count comments.
 */
package io.solmetia.core.data

interface IFeedEntity {
	val mainEntityId: String

	interface ICommentableFeedEntity : IFeedEntity {
		val commentCount: Int
		fun addToCommentCount()
	}
}
