package com.pritelor.router.data

/**
 * A route of a scope: a pattern of the path within the scope, and what to do when it matches.
 *
 * The pattern "*" matches any path. Otherwise the pattern's segments must equal the path's, and a
 * segment written ":name" matches any segment and hands it on as the parameter name.
 */
class Route(
        val pattern: String,
        val description: String,
        val lambda: (RoutingContext) -> RoutingContext) {

    /**
     * @return the path variables if the path matches, else null
     */
    fun match(path: String): Map<String, String>? {
        if (pattern == "*") {
            return emptyMap()
        }
        val patternSegments = pattern.split('/').filter { it.isNotEmpty() }
        val pathSegments = path.split('/').filter { it.isNotEmpty() }
        if (patternSegments.size != pathSegments.size) {
            return null
        }
        val variables = mutableMapOf<String, String>()
        for (i in patternSegments.indices) {
            val expected = patternSegments[i]
            if (expected.startsWith(":")) {
                variables[expected.substring(1)] = pathSegments[i]
            } else if (expected != pathSegments[i]) {
                return null
            }
        }
        return variables
    }
}
