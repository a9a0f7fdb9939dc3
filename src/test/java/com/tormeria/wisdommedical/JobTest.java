package com.tormeria.wisdommedical;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The started application, against the MariaDB, Redis and RabbitMQ of scripts/services.sh and the
 * stand-ins of stubs/; every job test runs in this one context.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class JobTest {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;
}
