package cn.braverex.ucmap;

/**
 * Grid vertex of two shorts; TileIndex treats (0,0) as missing.
 */
final class Vertex {
	short x = 0;
	short y = 0;

	Vertex(OpenSourceMapLayer layer) {
	}
}
