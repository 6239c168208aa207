package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared Jackson mapper.
 */
public class JacksonObjectMapperFactory {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JacksonObjectMapperFactory() {
    }

    public static ObjectMapper getInstance() {
        return MAPPER;
    }
}
