/*
 * Lists the two states a poll can take: active or inactive.
 */
package io.solmetia.core.data.poll

enum class PollStateEnum { ACTIVE, INACTIVE }
