package com.talveren.emaxmobileapp

internal object EP8Profile1SettingsOnCreateTwoCallback : Function0<Unit> {

   /**
    * Shared singleton that does nothing when invoked and returns Unit.
    */
   override fun invoke() {}
}
