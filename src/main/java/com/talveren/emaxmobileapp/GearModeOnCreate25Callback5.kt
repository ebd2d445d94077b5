package com.talveren.emaxmobileapp

// No-op callback
private object GearModeOnCreate25Callback5 : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Returns Unit with no side effects, so no follow-up action runs.
     */
    override fun invoke() {}
}
