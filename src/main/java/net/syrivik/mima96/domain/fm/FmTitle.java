/*
 * Empty Jackson target: any JSON object binds to it, every key ignored.
 */
package net.syrivik.mima96.domain.fm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmTitle
    {
    }
