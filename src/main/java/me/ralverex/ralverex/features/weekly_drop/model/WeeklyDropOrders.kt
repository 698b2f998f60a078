/*
 * Request holder for weekly drop orders with no members of its own.
 */
package me.ralverex.ralverex.features.weekly_drop.model

import me.ralverex.ralverex.features.common.model.RequestBase

class WeeklyDropOrders : RequestBase()
