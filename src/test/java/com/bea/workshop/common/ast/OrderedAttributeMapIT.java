/*
 * Checks that OrderedAttributeMap lists present preferred keys in their given order first, then
 * the rest in insertion order.
 */
package com.bea.workshop.common.ast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderedAttributeMapIT {

	@Test
	public void keysFollowThePreferredOrderThenFirstSeen() {
		OrderedAttributeMap map = new OrderedAttributeMap(new String[] { "id", "name", "type" });
		map.put("zeta", "1");
		map.put("type", "2");
		map.put("alpha", "3");
		map.put("id", "4");
		// "name" was never put, so it is skipped rather than listed.
		assertEquals("[id, type, zeta, alpha]", map.keySet().toString());
	}
}
