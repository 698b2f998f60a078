/*
 * Gathers statistics over a list of Contact objects. populate walks every contact once, bumping
 * private counters for each trait the contact has, then turns those counts into whole percentages
 * of the contact count, stored in public fields for callers to read. removedPhonesCount and
 * phonesCount are not set here; other code in the package must assign them before populate for
 * removedPhonesPercent to be filled. Counters are never reset, so a second populate call adds to
 * the first call's counts while contactsCount is replaced by the new list size.
 */
package me.ralverex.ralverex.features.sms_invite.model;

import java.util.List;
import java.util.Set;

import me.ralverex.ralverex.features.sms_invite.model.utils.ContactTextCategoryUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Stat {
	// Package-private inputs from outside this class; their ratio becomes removedPhonesPercent,
	// and it is skipped while phonesCount is 0.
	int removedPhonesCount;
	int phonesCount;

	// Each counter rises by at most one per contact, so it never exceeds contactsCount.
	private int starredCount;
	private int categoryExistsCount;
	private int loveCategoryCount;
	private int closestRelativesCategoryCount;
	private int bestFriendsCategoryCount;
	private int friendsCategoryCount;
	private int otherRelativesCategoryCount;
	private int workCategoryCount;
	private int relationCount;
	private int groupsMore1Count;
	private int customRingtoneCount;
	private int eventsCount;
	private int phonesMore1Count;
	private int contactedCount;
	private int photoCount;
	private int messengersCount;
	private int messengersWhatsAppCount;
	private int messengersFacebookMessengerCount;
	private int messengersViberCount;
	private int messengersTelegramCount;
	private int messengersSkypeCount;
	private int organizationCount;
	private int addressCount;
	private int noteCount;
	private int emailCount;
	private int siteCount;

	// Results read by callers; every percent stays 0 when its denominator is 0.
	public int contactsCount;
	public int removedPhonesPercent;
	public int starredPercent;
	public int categoryExistsPercent;
	public int loveCategoryPercent;
	public int closestRelativesCategoryPercent;
	public int bestFriendsCategoryPercent;
	public int friendsCategoryPercent;
	public int otherRelativesCategoryPercent;
	public int workCategoryPercent;
	public int relationPercent;
	public int groupsMore1Percent;
	public int customRingtonePercent;
	public int eventsPercent;
	public int phonesMore1Percent;
	public int contactedPercent;
	public int photoPercent;
	public int messengersPercent;
	public int messengersWhatsAppPercent;
	public int messengersFacebookMessengerPercent;
	public int messengersViberPercent;
	public int messengersTelegramPercent;
	public int messengersSkypePercent;
	public int organizationPercent;
	public int addressPercent;
	public int notePercent;
	public int emailPercent;
	public int sitePercent;

	void populate(List<Contact> contacts) {
		Set<String> groups;

		for (Contact contact : contacts) {
			if (contact.isStarred) starredCount++;
			// Contacts in category None skip both categoryExistsCount and the switch. A category
			// with no case below counts only toward categoryExistsCount.
			if (contact.getCategory() != ContactTextCategoryUtils.ContactTextCategory.None) {
				categoryExistsCount += 1;

				switch(contact.getCategory()) {
					case Love:
						loveCategoryCount += 1;
						break;
					case ClosestRelatives:
						closestRelativesCategoryCount += 1;
						break;
					case BestFriends:
						bestFriendsCategoryCount += 1;
						break;
					case Friends:
						friendsCategoryCount += 1;
						break;
					case OtherRelatives:
						otherRelativesCategoryCount += 1;
						break;
					case Work:
						workCategoryCount += 1;
						break;
				}
			}
			if (contact.relationCategory != null) relationCount++;
			groups = contact.groups;
			// A null group set counts as no groups; the contact needs at least two groups to be
			// counted.
			if (groups != null && groups.size() > 1) groupsMore1Count++;
			if (contact.isCustomRingtone) customRingtoneCount++;
			if (contact.eventsNumber != 0) eventsCount++;
			// phoneNumbers is read without a null check, so every contact must carry a non-null
			// list.
			if (contact.phoneNumbers.size() > 1) phonesMore1Count++;
			if (contact.isContacted) contactedCount++;
			if (contact.photoUri != null) photoCount++;
			// Counts contacts with any messenger, not messengers in total, so the per-messenger
			// percentages can add up to more than messengersPercent.
			if (contact.getMessengersCount() != 0) messengersCount++;
			if (contact.hasWhatsApp) messengersWhatsAppCount++;
			if (contact.hasFacebookMessenger) messengersFacebookMessengerCount++;
			if (contact.hasViber) messengersViberCount++;
			if (contact.hasTelegram) messengersTelegramCount++;
			if (contact.hasSkype) messengersSkypeCount++;
			if (contact.isOrganizationExists) organizationCount++;
			if (contact.isAddressExists) addressCount++;
			if (contact.noteCategory != null) noteCount++;
			if (contact.isEmailExists) emailCount++;
			if (contact.isSiteExists) siteCount++;
		}

		contactsCount = contacts.size();

		// The zero guards keep getPercent from ever dividing by 0.
		if (phonesCount != 0) removedPhonesPercent = getPercent(removedPhonesCount, phonesCount);
		if (contactsCount != 0) {
			starredPercent = getPercent(starredCount, contactsCount);
			categoryExistsPercent = getPercent(categoryExistsCount, contactsCount);
			loveCategoryPercent = getPercent(loveCategoryCount, contactsCount);
			closestRelativesCategoryPercent = getPercent(closestRelativesCategoryCount, contactsCount);
			bestFriendsCategoryPercent = getPercent(bestFriendsCategoryCount, contactsCount);
			friendsCategoryPercent = getPercent(friendsCategoryCount, contactsCount);
			otherRelativesCategoryPercent = getPercent(otherRelativesCategoryCount, contactsCount);
			workCategoryPercent = getPercent(workCategoryCount, contactsCount);
			relationPercent = getPercent(relationCount, contactsCount);
			groupsMore1Percent = getPercent(groupsMore1Count, contactsCount);
			customRingtonePercent = getPercent(customRingtoneCount, contactsCount);
			eventsPercent = getPercent(eventsCount, contactsCount);
			phonesMore1Percent = getPercent(phonesMore1Count, contactsCount);
			contactedPercent = getPercent(contactedCount, contactsCount);
			photoPercent = getPercent(photoCount, contactsCount);
			messengersPercent = getPercent(messengersCount, contactsCount);
			messengersWhatsAppPercent = getPercent(messengersWhatsAppCount, contactsCount);
			messengersFacebookMessengerPercent = getPercent(messengersFacebookMessengerCount, contactsCount);
			messengersViberPercent = getPercent(messengersViberCount, contactsCount);
			messengersTelegramPercent = getPercent(messengersTelegramCount, contactsCount);
			messengersSkypePercent = getPercent(messengersSkypeCount, contactsCount);
			organizationPercent = getPercent(organizationCount, contactsCount);
			addressPercent = getPercent(addressCount, contactsCount);
			notePercent = getPercent(noteCount, contactsCount);
			emailPercent = getPercent(emailCount, contactsCount);
			sitePercent = getPercent(siteCount, contactsCount);
		}
	}

	// Divides in float, scales to 100 and truncates toward zero, so results always round down. For
	// example, 2 of 3 gives 0.6667 * 100 = 66.67 and returns 66, and 1 of 3 returns 33. Category
	// percentages can therefore add up to slightly less than categoryExistsPercent.
	private static int getPercent(int count, int total) {
		float f = count;
		// Dividing after the float conversion keeps the fraction; int division would turn any
		// count below total into 0.
		f /= total;
		f *= 100.0F;
		return (int) f;
	}
}
