package io.solmetia.core.rest;

public class RestConfiguration {
  public static final String pipzKey = "YOUR_PIPZ_KEY";

  public static final String baseLeadUrl = "https://www.rdstation.com.br/api/1.3";

  public static final String RootUrlUS = "https://api.portal-us.example/rest";
  public static final String RootUrlBR = "https://api.portal-br.example/rest";
  /**
   * Mutable and starts on the BR root. Read it at call time, because swapAPIUrl can change it
   * after startup.
   */
  public static String RestUrl = RootUrlBR;
  public static final String onboardingUrl = "https://onboarding.setup-service.example/";
  public static final String v1BR = "https://api.portal-br.example/api/v1";
  public static final String v1US = "https://api.portal-us.example/api/v1";
  /**
   * Must stay on the same region as RestUrl. swapAPIUrl always changes both together.
   */
  public static String v1 = v1BR;
  /**
   * The base URL of a backend set on this device (the "url" setting read by NetworkPreferences), or
   * null. When set, every root derives from it and swapAPIUrl keeps it.
   */
  public static String base = null;
  public static final String FinancialUrl = "https://adm.finance-portal.example/api/financial";

  /**
   * Toggles the region. Only an exact match with RootUrlUS moves back to BR; any other current
   * value switches to US.
   */
  public static void swapAPIUrl() {
    if (base != null) return;
    if (RestUrl.equals(RootUrlUS)) {
      RestUrl = RootUrlBR;
      v1 = v1BR;
    } else {
      RestUrl = RootUrlUS;
      v1 = v1US;
    }
  }
}
