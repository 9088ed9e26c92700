// Stand-in for the CS ad SDK's key-behaviour kinds (com.cs.bd.ad.manager.adcontrol), not served.
package com.cs.bd.ad.manager.adcontrol

enum class KeyBehaviorType { SELF_ACTIVATION }
