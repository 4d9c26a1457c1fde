/*
 * Holds two PEM-encoded certificate texts as string constants and picks one of them by comparing a
 * build-type string with "debug". Both values live in a single object, so they are built once,
 * when the object is first used, and every caller then shares them. Callers should read the
 * certificate through getCer rather than through either field, so the choice of certificate stays
 * in one place.
 */
package cn.ixlalor.wallet.api.net

/**
 * A Kotlin object is a lazily created singleton, so both certificate strings are assembled by
 * concatenation only once and are then kept for the life of the process.
 */
object CerStream {
    /**
     * PEM text returned by getCer when the compared build type is not "debug". Each body line ends
     * in "\n" and sits between the BEGIN and END marker lines. Keep the markers, the line breaks
     * and the final newline intact when replacing it, because PEM readers find the base64 body by
     * those marker lines.
     */
    val formal_cer =
        "-----BEGIN CERTIFICATE-----\n" +
                "MIIFmjCCBIKgAwIBAgIQD0pgM8vfe0GpjytleA/9yzANBgkqhkiG9w0BAQsFADBy\n" +
                "MQswCQYDVQQGEwJDTjElMCMGA1UEChMcVHJ1c3RBc2lhIFRlY2hub2xvZ2llcywg\n" +
                "SW5jLjEdMBsGA1UECxMURG9tYWluIFZhbGlkYXRlZCBTU0wxHTAbBgNVBAMTFFRy\n" +
                "dXN0QXNpYSBUTFMgUlNBIENBMB4XDTE4MTAyNDAwMDAwMFoXDTE5MTAyNDEyMDAw\n" +
                "MFowITEfMB0GA1UEAxMWZm9ybWFsLXdhbGxldC5oMm9zLmNvbTCCASIwDQYJKoZI\n" +
                "hvcNAQEBBQADggEPADCCAQoCggEBAJ/lQ/O/oQ0MQQKJaWnLRx3XIz7Qjwl1+xzm\n" +
                "6oeZNjVg2+6IxmLpw2eX5WAiPQXczBI3mTaTGynv8dLoGD72DzEfe17Lwltv/Kq6\n" +
                "clyAgIAPB3smBL3lRfrA3KhsbzPKLuInqhvKPJ2CGJsXI5RTjVXg1sVqZTh0sQ0R\n" +
                "pZPkksp1KPZ3IoTUaJP6PPjbVGMO7kVaOaP/iv5+0VYw1EcVTHQ/uB5ResWf9EgN\n" +
                "ymgaJIsNjVNIApA/mnew9wZWEj5SvBxd6uQuEkSjR3JXC41nNwwK1+y3XfWz9Xqt\n" +
                "tT2YduvJ9d3EBiqVavFXIYOfwb1ngdLXnlz+iRMRztsP9AeSSs8CAwEAAaOCAnsw\n" +
                "ggJ3MB8GA1UdIwQYMBaAFH/TmfOgRw4xAFZWIo63zJ7dygGKMB0GA1UdDgQWBBRa\n" +
                "vAgNU57Q3Lxw8w8ouHfqxPb3BTAhBgNVHREEGjAYghZmb3JtYWwtd2FsbGV0Lmgy\n" +
                "b3MuY29tMA4GA1UdDwEB/wQEAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYB\n" +
                "BQUHAwIwTAYDVR0gBEUwQzA3BglghkgBhv1sAQIwKjAoBggrBgEFBQcCARYcaHR0\n" +
                "cHM6Ly93d3cuZGlnaWNlcnQuY29tL0NQUzAIBgZngQwBAgEwgYEGCCsGAQUFBwEB\n" +
                "BHUwczAlBggrBgEFBQcwAYYZaHR0cDovL29jc3AyLmRpZ2ljZXJ0LmNvbTBKBggr\n" +
                "BgEFBQcwAoY+aHR0cDovL2NhY2VydHMuZGlnaXRhbGNlcnR2YWxpZGF0aW9uLmNv\n" +
                "bS9UcnVzdEFzaWFUTFNSU0FDQS5jcnQwCQYDVR0TBAIwADCCAQQGCisGAQQB1nkC\n" +
                "BAIEgfUEgfIA8AB2ALvZ37wfinG1k5Qjl6qSe0c4V5UKq1LoGpCWZDaOHtGFAAAB\n" +
                "ZqW6ODAAAAQDAEcwRQIhAME2TvbZV1MItQRAsxHB28TfpW85w8o45DGGXuzO+ksq\n" +
                "AiBv4twcEotMyFSW/E/+hVgFxg9VJ5CqbFONsMVRnA1R5gB2AId1v+dZfPiMQ5lf\n" +
                "vfNu/1aNR1Y2/0q1YMG06v9eoIMPAAABZqW6OAwAAAQDAEcwRQIhAIjj268MytVo\n" +
                "1qKId281Ra0XDYLESXm8Dzz+aVAHb2sKAiB5shvBaRth+dMOnGhP3q8qXyFLc0Oq\n" +
                "y8CrPdyks7Cn2zANBgkqhkiG9w0BAQsFAAOCAQEAlVGP65yTeIHlY2PE0onkxoDU\n" +
                "STqQ0xRrTYAIXW1aTyRluCHWSUqnuej+G9UvYGKpGrqdNpa5JOH3UAQ83Rfa66KX\n" +
                "cZOM0MPO50F9pMTebRxxlH6u4rSYTxS4NbSIgzutqOuHZgujj5vm55MHwoLA/8W7\n" +
                "kmK0hKA8/Qdqfsa2IswSl2DdHpsud+mMrMIsoBp/cCn8bsU9txiOrRjt8Xe1eEzH\n" +
                "PM/4W+gfnt9XkINm62QwPAqbTiY0xF6/MV2zE9HtEn1gPZH6AA9OrcOkJchuxA0t\n" +
                "MwHJbGAZHvqZz25VgkTbUYa4GJ57RGgvuvJPcK7POvD/0D9YXkDhqD+VJQWWPg==\n" +
                "-----END CERTIFICATE-----\n"

    /**
     * PEM text in the same layout as formal_cer. getCer returns it only when the compared build
     * type equals "debug", so any replacement must keep the same BEGIN/END markers and line
     * breaks.
     */
    val informal_cer =
        "-----BEGIN CERTIFICATE-----\n" +
                "MIIFnjCCBIagAwIBAgIQDuKOqOcyucgHchkgE5al7jANBgkqhkiG9w0BAQsFADBy\n" +
                "MQswCQYDVQQGEwJDTjElMCMGA1UEChMcVHJ1c3RBc2lhIFRlY2hub2xvZ2llcywg\n" +
                "SW5jLjEdMBsGA1UECxMURG9tYWluIFZhbGlkYXRlZCBTU0wxHTAbBgNVBAMTFFRy\n" +
                "dXN0QXNpYSBUTFMgUlNBIENBMB4XDTE4MTAyNDAwMDAwMFoXDTE5MTAyNDEyMDAw\n" +
                "MFowIzEhMB8GA1UEAxMYaW5mb3JtYWwtd2FsbGV0Lmgyb3MuY29tMIIBIjANBgkq\n" +
                "hkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt5PYmV97YOd5w7t60VYK+iHaL8A9v83e\n" +
                "rqWf6c9iQtCA5LV3KxX58qNxTp63aTM18QF9lrWGA4Jo3ePL/knZxoIvBLUtZpCA\n" +
                "ZpAV1OmhGyJA36TLwJcNbiP3Yo73L/PuVz2KSews2jrDPc15Tk8FZ/YpL3m7AeyI\n" +
                "Gdkdu620pjHk7CM1PMCqBKLTnK4lH9P1tSggCNqR5rif8VGXxmOrmhq3KyPgW1GI\n" +
                "fhInIuVXCe+R/TwVsm9I0AG+DqO9Rf44yXW1RINx635bXwNfzSk/0OLleju2VM1h\n" +
                "F5NTO/c6a8CAM3GZiPjXBm/ayHpk+JQDyVHR3e8AEXZmAgTm0jgM1wIDAQABo4IC\n" +
                "fTCCAnkwHwYDVR0jBBgwFoAUf9OZ86BHDjEAVlYijrfMnt3KAYowHQYDVR0OBBYE\n" +
                "FK/PzYBI+y+0fEl7RljENzUXyrEAMCMGA1UdEQQcMBqCGGluZm9ybWFsLXdhbGxl\n" +
                "dC5oMm9zLmNvbTAOBgNVHQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYBBQUHAwEG\n" +
                "CCsGAQUFBwMCMEwGA1UdIARFMEMwNwYJYIZIAYb9bAECMCowKAYIKwYBBQUHAgEW\n" +
                "HGh0dHBzOi8vd3d3LmRpZ2ljZXJ0LmNvbS9DUFMwCAYGZ4EMAQIBMIGBBggrBgEF\n" +
                "BQcBAQR1MHMwJQYIKwYBBQUHMAGGGWh0dHA6Ly9vY3NwMi5kaWdpY2VydC5jb20w\n" +
                "SgYIKwYBBQUHMAKGPmh0dHA6Ly9jYWNlcnRzLmRpZ2l0YWxjZXJ0dmFsaWRhdGlv\n" +
                "bi5jb20vVHJ1c3RBc2lhVExTUlNBQ0EuY3J0MAkGA1UdEwQCMAAwggEEBgorBgEE\n" +
                "AdZ5AgQCBIH1BIHyAPAAdgC72d+8H4pxtZOUI5eqkntHOFeVCqtS6BqQlmQ2jh7R\n" +
                "hQAAAWalufAnAAAEAwBHMEUCIQDKjiR6pKJ9ofgQJ08Nomeh4rL8dKnEArxrBEr0\n" +
                "+auq+QIgAa401vceyYvT+xPbPbhhOtxaujUgtXo8zW/PG5AOfBwAdgCHdb/nWXz4\n" +
                "jEOZX73zbv9WjUdWNv9KtWDBtOr/XqCDDwAAAWalufACAAAEAwBHMEUCIQCVGApk\n" +
                "1ag36L6m6Tkm8o0pQnfhH40edwW2KOUrFQ+BtAIgc+nqO7YISc3Q9B3dmGJfcNP4\n" +
                "iBVXqReq5OvzFpp5GOEwDQYJKoZIhvcNAQELBQADggEBAJSqz8z0lKxkfJzVZ6pj\n" +
                "pK0NfuyomhW/5Jz5KYawlAQ/zy98j86N/iJhhBDhuyj0YuRGVzuFu3O8Tv5sAHqb\n" +
                "qL6eXtF9WQlcHwz2HGFrLT/PG+fU9oNsO0EomQYdpfcfAG6xjge42Z8mPnCc6YWy\n" +
                "DXD4Qs+RwiQb6xzI6QJYRl7PkNCYbvkqrImhqgIsXo7e/SVSyosNGbFHWDgJrTAL\n" +
                "qlzXPszupKXK2IRddUR2yP4CKNqpryo/lqFLTfebDxWcuobHR0/Wg91Wnfj/Tkkn\n" +
                "wmVKShiy1ChS/YXP1xSTJ6p7J+LdlThv5cE0ne7LwF4s92oEaLYIbr050oMbsLJT\n" +
                "N6M=\n" +
                "-----END CERTIFICATE-----\n"

    /**
     * In Kotlin, == on strings compares their contents through equals, not their identity. With
     * the literals as written, "release" differs from "debug", so the else branch runs and the
     * method returns formal_cer. informal_cer comes back only when the left-hand value is "debug".
     * Each call returns the same shared String instance and builds no new text.
     */
    fun getCer(): String {
        // Build type of this build compared against "debug"
        return if ("release" == "debug") informal_cer else formal_cer
    }
}
