/*
 * Makes Hibernate create MySQL 5.7 InnoDB tables with utf8 as their default character set.
 */
package com.lantenex.mqtt.config;

import org.hibernate.dialect.MySQL57InnoDBDialect;

public class MySQL5DialectUTF8 extends MySQL57InnoDBDialect {

    @Override
    public String getTableTypeString() {
        return " ENGINE=InnoDB DEFAULT CHARSET=utf8";
    }
}
