package com.talveren.emaxmobileapp

internal object EP8Profile2SettingsOnCreateFourCallback : Function0<Unit> {

   /**
    * Shared singleton that does nothing when invoked and returns Unit.
    */
   override fun invoke() {}
}
