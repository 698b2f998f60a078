/*
 * Delivery address that serves both as a JSON body with snake_case keys and as a Parcelable passed
 * between Android components. The phone is a nested PhoneNumber holding a numeric prefix and a
 * number, and two read-only properties expose its parts. A secondary constructor builds an address
 * from flat fields. The parcel constructor reads values in exactly the order writeToParcel writes
 * them.
 */
package me.ralverex.ralverex.features.profile.model.dto

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class DeliveryAddressType(
    @Json(name = "phone_number")
    val phoneNumber: PhoneNumber?,

    @Json(name = "first_name")
    var firstName: String?,

    @Json(name = "last_name")
    var lastName: String?,

    @Json(name = "country")
    val countryCode: String?,

    @Json(name = "country_name")
    val countryName: String?,

    val city: String?,

    @Json(name = "street_address1")
    val streetAddress1: String?,

    @Json(name = "street_address2")
    val streetAddress2: String?,

    @Json(name = "postcode")
    val postcode: String?,

    val state: String?,

    @Json(name = "identity_number")
    val identityNumber: String?,

    var email: String?
) : BaseResponse(), Parcelable {

    /**
     * Null whenever there is no phone object; the same holds for the number below.
     */
    val phoneCountryCode: Int?
        get() = phoneNumber?.countryCode

    val phoneNumberWithoutCountryCode: String?
        get() = phoneNumber?.number

    /**
     * A phone object is created only when a country code is given. For example, (null, "5551234",
     * ...) drops the number entirely, while (7, null, ...) keeps a prefix with no number.
     * countryName is always null on this path.
     */
    constructor(phoneCountryCode: Int?,
                phoneNumber: String?,
                firstName: String?,
                lastName: String?,
                countryCode: String?,
                city: String?,
                streetAddress1: String?,
                streetAddress2: String?,
                postcode: String?,
                state: String?,
                identityNumber: String?,
                email: String?
    ) : this(
        phoneNumber = if (phoneCountryCode != null) PhoneNumber(phoneCountryCode, phoneNumber) else null,
        firstName = firstName,
        lastName = lastName,
        countryCode = countryCode,
        countryName = null,
        city = city,
        streetAddress1 = streetAddress1,
        streetAddress2 = streetAddress2,
        postcode = postcode,
        state = state,
        identityNumber = identityNumber,
        email = email
    )

    /**
     * Reads a 0/1 phone flag, then eleven strings, in the same order writeToParcel writes them.
     * Changing one side alone misaligns every field after the change.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else PhoneNumber.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The int flag tells the reader whether PhoneNumber data follows.
        if (phoneNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested fields are written inline here and read back through PhoneNumber.CREATOR.
            phoneNumber.writeToParcel(parcel, flags)
        }
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(countryCode)
        parcel.writeString(countryName)
        parcel.writeString(city)
        parcel.writeString(streetAddress1)
        parcel.writeString(streetAddress2)
        parcel.writeString(postcode)
        parcel.writeString(state)
        parcel.writeString(identityNumber)
        parcel.writeString(email)
    }

    override fun describeContents(): Int = 0

    /**
     * The prefix is a required Int, while the number may be null.
     */
    @JsonClass(generateAdapter = true)
    class PhoneNumber(
        @Json(name = "prefix")
        val countryCode: Int,

        val number: String?
    ) : Parcelable {

        /**
         * Reads the int and then the string, mirroring writeToParcel below.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(countryCode)
            parcel.writeString(number)
        }

        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR exposes it as the static field that Android's Parcelable
         * machinery looks up.
         */
        companion object CREATOR : Parcelable.Creator<PhoneNumber> {

            override fun createFromParcel(
                parcel: Parcel
            ): PhoneNumber = PhoneNumber(parcel)

            override fun newArray(
                size: Int
            ): Array<PhoneNumber?> = arrayOfNulls(size)
        }
    }

    /**
     * Same CREATOR arrangement for the outer address, delegating to the private parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<DeliveryAddressType> {

        override fun createFromParcel(
            parcel: Parcel
        ): DeliveryAddressType = DeliveryAddressType(parcel)

        override fun newArray(
            size: Int
        ): Array<DeliveryAddressType?> = arrayOfNulls(size)
    }
}
