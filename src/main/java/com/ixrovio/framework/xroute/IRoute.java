package com.ixrovio.framework.xroute;

/**
 * A module's route table. getRoute gives the %-quoted descriptor of an alias, or null/"" when
 * the table does not know it. Implementations are created by reflection, so they need a public
 * no-arg constructor.
 */
public interface IRoute {
    String getRoute(String route);
}
