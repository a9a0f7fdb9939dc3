/*
 * Hands out 64-bit ids made of the milliseconds since EPOCH, a datacenter number and a worker
 * number (both fixed at 0), and a counter within each millisecond. nextId is synchronized, so
 * sequence and lastTimestamp, the state shared between calls, change under one lock. When 4096 ids
 * have been issued in one millisecond, nextId calls waitNextMillis to wait for the clock to move
 * on.
 */
package com.tormeria.wisdommedical.util;

import org.springframework.stereotype.Component;

/**
 * 雪花算法 id：41 位毫秒时间戳 + 5 位数据中心 + 5 位机器 + 12 位序列，唯一且递增。
 */
@Component
public class SnowflakeIdWorker {

    /** 起始时间 2020-01-01 00:00:00 UTC */
    private static final long EPOCH = 1577836800000L;

    private static final long WORKER_ID_BITS = 5L;
    private static final long DATACENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;

    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private static final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    private static final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS;
    /**
     * The low 12 bits are set, giving 4095, so the sequence wraps to 0 after 4096 ids.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    /** 单实例部署：数据中心与机器号固定为 0 */
    private final long workerId = 0L;
    private final long datacenterId = 0L;

    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * 下一个 id
     */
    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        // 时钟回拨时沿用上一次的时间戳，保证递增
        if (timestamp < lastTimestamp) {
            // Reusing lastTimestamp keeps ids increasing after the clock goes back; the sequence
            // then keeps counting within that millisecond.
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // 本毫秒序列用完，等到下一毫秒
                timestamp = waitNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // The timestamp sits above bit 22. For example, 5 ms after EPOCH with sequence 3 gives (5
        // << 22) | 3 = 20971523.
        return ((timestamp - EPOCH) << TIMESTAMP_SHIFT)
                | (datacenterId << DATACENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | sequence;
    }

    private long waitNextMillis(long last) {
        long timestamp = System.currentTimeMillis();
        // Spins without sleeping until the clock passes last, so the wait costs CPU for up to a
        // millisecond.
        while (timestamp <= last) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }
}
