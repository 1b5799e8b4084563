/*
 * Stand-in for MultiContactPicker's ContactResult (the library is not served): one contact picked,
 * with its display name and the phone numbers picked with it.
 */
package com.wafflecopter.multicontactpicker;

import java.util.List;

public class ContactResult {

    private final String displayName;
    private final List<PhoneNumber> phoneNumbers;

    public ContactResult(String displayName, List<PhoneNumber> phoneNumbers) {
        this.displayName = displayName;
        this.phoneNumbers = phoneNumbers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public static class PhoneNumber {

        private final String number;

        public PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
