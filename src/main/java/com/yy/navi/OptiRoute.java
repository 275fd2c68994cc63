/*
 * Finds the cheapest route between named nodes in a weighted graph. addRoute builds an adjacency
 * map from each node name to its outgoing Ways. run walks the graph depth-first, keeping the
 * current path on the reachedWay stack, and records every simple path that reaches the target in
 * routeMap, keyed by its summed cost. show and getMinDistance reset that state, call run and pick
 * the smallest key. Every query on one instance shares reachedWay and routeMap.
 */
package com.yy.navi;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OptiRoute {
	// 节点A-》B：将A，B路径放进栈中，并标志A已走过
	Map<String, List<Way>> map = new HashMap<String, List<Way>>();
	/**
	 * The current path from the start node; run pushes a node on entry and pops it on exit.
	 */
	List<String> reachedWay = new ArrayList<String>();
	// 权值之和为key，路径为value
	Map<Integer, String> routeMap = new HashMap<Integer, String>();
	/**
	 * Set only by getMinDistance; it is null before the first call.
	 */
	private String shortestLine;

	/**
	 * One directed edge with an integer cost.
	 */
	public class Way {
		String from;
		String to;
		int cost;
	}

	public OptiRoute() {

	}

	/**
	 * Adds from→to unless an edge with the same endpoints already exists, in which case the first
	 * cost is kept. A biaozhi of 1 stops after the forward edge; any other value also adds to→from
	 * with the same cost. For example, ("京","汉",10,1) adds only 京→汉, while ("京","沪",4,0) adds both
	 * directions.
	 */
	public void addRoute(String from, String to, int cost, int biaozhi) {
		List<Way> list = this.map.get(from);
		if (list == null) {
			list = new ArrayList<Way>();
			this.map.put(from, list);
		}
		Way way = new Way();
		way.from = from;
		way.to = to;
		way.cost = cost;
		if (!isContains(list, way))
			list.add(way);

		if (biaozhi == 1)
			return;
		list = this.map.get(to);
		if (list == null) {
			list = new ArrayList<Way>();
			this.map.put(to, list);
		}
		way = new Way();
		way.from = to;
		way.to = from;
		way.cost = cost;
		if (!isContains(list, way))
			list.add(way);
	}

	/**
	 * Compares endpoints only, so an edge with a different cost still counts as present.
	 */
	private boolean isContains(List<Way> list, Way way) {
		for (Way item : list) {
			if (item.from.equals(way.from) && item.to.equals(way.to))
				return true;
		}
		return false;
	}

	/**
	 * Drops every edge between the two nodes, in either direction, from both nodes' lists. The
	 * node keys stay in the map, possibly with empty lists.
	 */
	public void removeRoute(String from, String to) {
		List<Way> list = this.map.get(from);
		Way way;
		if (list != null) {
			for (int i = 0; i < list.size(); i++)// 若该路径是双向的，则需单向删除
			{
				way = list.get(i);
				if ((way.from.equals(from) && way.to.equals(to))
						|| (way.from.equals(to) && way.to.equals(from)))
					list.remove(way);
			}
			this.map.put(from, list);
		}
		list = this.map.get(to);// 若该路径是单向的，则从to到from是不存在的
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				way = list.get(j);
				if ((way.from.equals(from) && way.to.equals(to))
						|| (way.from.equals(to) && way.to.equals(from)))
					list.remove(way);
			}
			this.map.put(to, list);
		}
	}

	/**
	 * Stores every path from "from" to "to" in routeMap, keyed by total cost. Paths with equal
	 * cost overwrite each other, and the last one found is kept. run does not clear routeMap or
	 * reachedWay; show and getMinDistance clear them before each query.
	 */
	public void run(String from, String to) {
		// 防止走重复的路
		if (reachedWay.contains(from))
			return;
		// 一直到from走完才从里面删除
		this.reachedWay.add(from);

		// Recomputes the cost of the whole stacked path from scratch by summing the edge from each
		// node to the next. For example, the path 京|沪|汉|渝 in main's graph costs 4+3+7=14. The
		// first node's list is non-null here because the second node was reached through it.
		int cost = 0;
		if (reachedWay.size() > 1) {
			List<Way> list = this.map.get(this.reachedWay.get(0));
			for (int i = 0, len = list.size(); i < len; i++) {
				Way way = list.get(i);
				if (way.to.equals(this.reachedWay.get(1))) {
					cost += way.cost;

				}
			}
			for (int k = 1, size = this.reachedWay.size(); k < size; k++) {
				list = this.map.get(reachedWay.get(k));
				if (list == null)
					continue;
				for (int m = 0, len = list.size(); m < len; m++) {
					Way way = list.get(m);
					if ((k + 1 < size)
							&& way.to.equals(this.reachedWay.get(k + 1)))
						cost += way.cost;
				}

			}
		}

		// At the target, the path is joined with "|" and stored under its cost. The node is then
		// popped so that the caller's loop can try other branches.
		if (from.equals(to)) {
			StringBuffer sb = new StringBuffer(this.reachedWay.get(0));
			for (int i = 1, length = this.reachedWay.size(); i < length; i++) {
				sb.append("|" + this.reachedWay.get(i));
			}
			routeMap.put(cost, sb.toString());
			this.reachedWay.remove(this.reachedWay.size() - 1);
			return;
		} else {
			// A neighbour already on the stack returns at once through the contains check, so only
			// paths without repeated nodes are explored.
			List<Way> list = this.map.get(from);
			if (list != null) {
				for (Way way : list) {
					run(way.to, to);
				}
			}
		}
		this.reachedWay.remove(this.reachedWay.size() - 1);
	}

	/**
	 * Appends one timestamped line to a file per day: <external
	 * storage>/AreaNavi/log/yyyy-MM-dd.txt. IO errors are printed and otherwise ignored.
	 */
	public static void writeFile(String line) {
		try {

			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/AreaNavi/log";

			File files = new File(path);
			if (!files.exists()) {
				files.mkdirs();

			}

			// One file per calendar day, named after the date.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			String date = formatter.format(new Date(System
					.currentTimeMillis()));

			File f = new File(path, date + ".txt");

			if (!f.exists()) {
				f.createNewFile();
			}
			// FileWriter opens in append mode, and the finally block closes the writer even when a
			// write fails.
			Writer tw = new BufferedWriter(new FileWriter(f, true));
			try {
				tw.write(Now() + "  " + line);

				tw.write("\r\n");
				tw.flush();
			} finally {
				tw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Builds a new SimpleDateFormat on every call.
	 */
	public static String Now() {
		return dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	/**
	 * Exceptions thrown from run are logged instead of propagated, and any paths already found are
	 * still used. No path raises "noroad". The minimum key is found by a linear scan. With main's
	 * graph, show("京","渝") would return "京|沪|汉|渝" at cost 14, beating 京|汉|渝 at 17.
	 */
	public String show(String from, String to) throws Exception {
		this.routeMap.clear();
		this.reachedWay.clear();
		try {
			run(from, to);
		} catch (Exception e) {
			writeFile(from + "--" + to + ":" + e.getMessage());
		}

		Set<Integer> set = this.routeMap.keySet();
		if (set.size() == 0) {
			throw new Exception("noroad");
		}
		Object[] array = set.toArray();
		int shortKey = (Integer) array[0];
		for (int i = 0; i < array.length; i++) {
			if ((Integer) array[i] < shortKey) {
				shortKey = (Integer) array[i];
			}
		}
		writeFile(from + "到" + to + "的最短路径为：\n" + routeMap.get(shortKey) + "距离："
				+ shortKey);
		Log.i("最短路径", "\n最短路径为：\n" + routeMap.get(shortKey) + "\t用时：" + shortKey);
		return routeMap.get(shortKey);
	}

	/**
	 * Same search as show, but it returns -1 instead of throwing when no path exists, and it saves
	 * the winning path for getShortestLine.
	 */
	public double getMinDistance(String from, String to) throws Exception {
		this.routeMap.clear();
		this.reachedWay.clear();
		try {
			run(from, to);
		} catch (Exception e) {
			writeFile(from + "--" + to + ":" + e.getMessage());
		}

		Set<Integer> set = this.routeMap.keySet();
		if (set.size() == 0) {
			return -1;
		}
		Object[] array = set.toArray();
		int shortKey = (Integer) array[0];
		for (int i = 0; i < array.length; i++) {
			if ((Integer) array[i] < shortKey) {
				shortKey = (Integer) array[i];
			}
		}
		this.shortestLine = routeMap.get(shortKey);
		return shortKey;
	}

	/**
	 * When getMinDistance returns -1, this still holds the path from the previous successful
	 * query.
	 */
	public String getShortestLine() {
		return shortestLine;
	}

	/**
	 * Builds a sample graph in which only 京→汉 is one-way; it runs no query.
	 */
	public static void main(String[] args) {
		OptiRoute r = new OptiRoute();
		r.addRoute("京", "汉", 10, 1);
		r.addRoute("京", "沪", 4, 0);
		r.addRoute("京", "乌", 36, 0);
		r.addRoute("汉", "沪", 3, 0);
		r.addRoute("汉", "乌", 18, 0);
		r.addRoute("汉", "渝", 7, 0);
		r.addRoute("圳", "汉", 3, 0);
		r.addRoute("圳", "沪", 4, 0);
		r.addRoute("圳", "乌", 45, 0);
		r.addRoute("圳", "渝", 16, 0);
	}
}
