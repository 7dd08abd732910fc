/*
 * Defines the financial feature kinds as plain constants with no attached data.
 */
package io.solmetia.core.data.financial

enum class FinancialFeatures {
    FINANCIAL,
    MY_FINANCES
}
