/*
 * Boots the Spring application. Components are scanned across the whole com.tormeria package tree,
 * not only this package, and every interface in the mapper package is registered as a MyBatis
 * mapper.
 */
package com.tormeria.wisdommedical;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Back end: the server of the hospital's patient services.
 */
@SpringBootApplication(scanBasePackages = "com.tormeria")
@MapperScan("com.tormeria.wisdommedical.mapper")
public class WisdomMedicalApplication {

    public static void main(String[] args) {
        SpringApplication.run(WisdomMedicalApplication.class, args);
    }
}
