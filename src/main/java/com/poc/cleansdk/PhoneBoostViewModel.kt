/*
 * Boost view model that leaves the two listed packages out of the loaded apps.
 */
package com.poc.cleansdk

class PhoneBoostViewModel : BoostCommonViewModel() {
    override val ignoredPackages: ArrayList<String>
        get() = arrayListOf("com.tencent.mm", "com.tencent.mobileqq")
}
