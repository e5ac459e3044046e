package com.vellelia.yigo.standin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Stand-in for the platform's host program: starts Spring Boot with scheduling and a component
 * scan of the parts; {@link PlatformBoot} opens the database and starts the platform.
 */
@SpringBootApplication(scanBasePackages = {"com.vellelia.yigo.standin", "com.vellelia.iicp"})
@EnableScheduling
public class Host {
	public static void main(String[] args) {
		SpringApplication.run(Host.class, args);
	}
}
