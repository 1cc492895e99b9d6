package com.lorberen.sospluginmodlue.model

/** One emergency contact of the passenger, as the backend lists it. */
data class ContactsData(
    var contact_id: Int = 0,
    var contact_name: String? = null,
    var country_code: String? = null,
    var contact_number: String? = null
)
