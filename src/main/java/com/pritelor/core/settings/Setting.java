package com.pritelor.core.settings;

/**
 * Common interface for loading settings from database or resource
 *
 * @param <T> the expected type
 */
public interface Setting<T> {
    /**
     * Get the setting from a resource
     *
     * @param key          the resource key
     * @param defaultValue the default value
     * @return the result
     */
    Result<T> getFromResource(final String key, final T defaultValue);

    /**
     * Get a setting from the database
     *
     * @param key          the database setting key
     * @param defaultValue the default value
     * @return the result
     */
    Result<T> getFromDatabase(final String key, final T defaultValue);

    /**
     * A value has been requested, either from a resource or from the database
     *
     * @param <T> the value type
     */
    class Result<T> {
        /**
         * The key
         */
        private final String key;
        /**
         * The source
         */
        private final String source;
        /**
         * The result
         */
        private final T value;
        /**
         * Did we find the result
         */
        private final boolean found;

        /**
         * When foundResult is false, result holds the caller's default value, not a loaded one.
         */
        public Result(String key, String source, T result, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.value = result;
            this.found = foundResult;
        }

        public String getKey() {
            return key;
        }

        /**
         * The implementations shown pass either "resource" or "database".
         */
        public String getSource() {
            return source;
        }

        public T getValue() {
            return value;
        }

        /**
         * Lets callers tell a stored value apart from a default that happens to be equal to it.
         */
        public boolean getFound() {
            return found;
        }

        @Override
        public String toString() {
            // Used for logging; the labels "result" and "foundResult" differ from the field names.
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + value +
                    ", foundResult=" + found +
                    '}';
        }
    }
}
