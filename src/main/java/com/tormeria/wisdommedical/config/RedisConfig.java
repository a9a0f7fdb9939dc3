/*
 * Builds a single JedisCluster client from the cluster nodes in the standard Spring Redis
 * properties.
 */
package com.tormeria.wisdommedical.config;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

/**
 * JedisCluster，节点取自 spring.redis.cluster.nodes
 */
@Configuration
public class RedisConfig {

    /**
     * The client is closed with the application context, which releases its pooled connections.
     */
    @Bean(destroyMethod = "close")
    public JedisCluster jedisCluster(RedisProperties redisProperties) {
        // Requires the cluster section to be configured, because getCluster() returns null
        // otherwise. Each node is host:port text, and the set drops duplicate nodes.
        Set<HostAndPort> nodes = redisProperties.getCluster().getNodes().stream()
                .map(HostAndPort::parseString).collect(Collectors.toSet());
        return new JedisCluster(nodes);
    }
}
