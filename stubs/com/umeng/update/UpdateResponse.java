// Stand-in for the Umeng update library (com.umeng.update), which no registry serves:
// the details of an offered update; this stand-in never offers one, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
