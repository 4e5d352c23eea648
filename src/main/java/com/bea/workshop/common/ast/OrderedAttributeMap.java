/*
 * Keeps attribute names mapped to values, with keys sorted by a preferred order list. Names
 * missing from that list are appended to it when first compared, so they sort after the listed
 * names in the order they were first seen.
 */
package com.bea.workshop.common.ast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class OrderedAttributeMap extends TreeMap<String, String> {

	private static final long serialVersionUID = 3303194122474943171L;
	
	public OrderedAttributeMap(String [] preferredOrder) {
		super (new AttributeComparator(preferredOrder));
	}
	
	private static class AttributeComparator implements Comparator<String> {
		private List<String> _order;
		
		private AttributeComparator(String[] preferredOrder) {
			assert(preferredOrder != null);
			_order = new ArrayList<String>(preferredOrder.length);
			
			for (String attr : preferredOrder) {
				_order.add(attr);
			}
		}
		
		private void ensure(String attr) {
			if (!_order.contains(attr)) {
				_order.add(attr);
			}
		}
		
		/**
		 * Comparing can grow the order list. With order {"id","name"}, comparing "x" to "id"
		 * appends "x" at index 2, so "id" sorts first.
		 */
		public int compare(String o1, String o2) {
			ensure(o1);
			ensure(o2);
			
			int i1 = _order.indexOf(o1);
			int i2 = _order.indexOf(o2);
			
			if (i1 < i2) {
				return -1;
			} else if (i2 < i1) {
				return 1;
			}
			
			return 0;
		}
	}
}
