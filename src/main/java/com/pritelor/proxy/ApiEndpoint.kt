package com.pritelor.proxy

/**
 * The proxy's endpoints, by the path of their method.
 */
enum class ApiEndpoint(val method: String) {
    AUTH("auth"),
    MEETINGS("meetings"),
    REGISTRATIONS("registrations"),
    WEB_SURVEYS("web-surveys"),
    RECOMMENDATIONS("recommendations")
}
