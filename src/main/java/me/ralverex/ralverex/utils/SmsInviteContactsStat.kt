/*
 * Sends one analytics event whose parameters are the string values of a Stat's percentages and its
 * contact count.
 */
package me.ralverex.ralverex.utils

import me.ralverex.ralverex.features.sms_invite.model.Stat

fun smsInviteContactsStat(stat: Stat, analytics: Analytics) {
    // Every value is stringified with toString(). Keys are fixed text and do not always match the
    // property names: for example, "group" reads groupsMore1Percent and "contacts number" reads
    // contactsCount, so renaming one side does not rename the other. All keys are distinct, so no
    // entry overwrites another. Because this is a HashMap, the order the pairs are written in is
    // not kept.
    val params = hashMapOf(
        "removed phones" to stat.removedPhonesPercent.toString(),
        "starred" to stat.starredPercent.toString(),
        "category love" to stat.loveCategoryPercent.toString(),
        "category closest relatives" to stat.closestRelativesCategoryPercent.toString(),
        "category best friends" to stat.bestFriendsCategoryPercent.toString(),
        "category friends" to stat.friendsCategoryPercent.toString(),
        "category other relatives" to stat.otherRelativesCategoryPercent.toString(),
        "category work" to stat.workCategoryPercent.toString(),
        "category" to stat.categoryExistsPercent.toString(),
        "relation" to stat.relationPercent.toString(),
        "group" to stat.groupsMore1Percent.toString(),
        "custom ringtone" to stat.customRingtonePercent.toString(),
        "events" to stat.eventsPercent.toString(),
        "phones" to stat.phonesMore1Percent.toString(),
        "contacted" to stat.contactedPercent.toString(),
        "photo" to stat.photoPercent.toString(),
        "messengers" to stat.messengersPercent.toString(),
        "messenger whatsapp" to stat.messengersWhatsAppPercent.toString(),
        "messenger facebook messenger" to stat.messengersFacebookMessengerPercent.toString(),
        "messenger viber" to stat.messengersViberPercent.toString(),
        "messenger telegram" to stat.messengersTelegramPercent.toString(),
        "messenger skype" to stat.messengersSkypePercent.toString(),
        "organization" to stat.organizationPercent.toString(),
        "address" to stat.addressPercent.toString(),
        "note" to stat.notePercent.toString(),
        "email" to stat.emailPercent.toString(),
        "site" to stat.sitePercent.toString(),
        "contacts number" to stat.contactsCount.toString()
    )
    // The event name must stay unchanged for reports that rely on it, since every parameter is
    // attached to this single event.
    analytics.tagEvent("SMS Contacts Stat", params)
}
