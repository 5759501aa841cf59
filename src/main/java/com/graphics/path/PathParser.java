package com.graphics.path;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.core.graphics.PathParser.PathDataNode;

/**
 * Reads SVG path data ("M10 10 L20 20 ...") into a Path, through androidx's path parser, and keeps
 * the first and last points of the path read last, which arrows are drawn from and to.
 */
public class PathParser {
    public static PointF startPoint = null;
    public static PointF endPoint = null;

    /**
     * null for path data that does not parse.
     */
    public static Path parsePath(String pathData) {
        startPoint = null;
        endPoint = null;
        Path path;
        PathDataNode[] nodes;
        try {
            path = androidx.core.graphics.PathParser.createPathFromPathData(pathData);
            nodes = androidx.core.graphics.PathParser.createNodesFromPathData(pathData);
        } catch (RuntimeException e) {
            return null;
        }
        if (path == null || nodes == null) {
            return path;
        }
        float x = 0;
        float y = 0;
        for (PathDataNode node : nodes) {
            float[] params = node.mParams;
            char type = node.mType;
            boolean relative = Character.isLowerCase(type);
            char command = Character.toUpperCase(type);
            // H and V move one coordinate of the current point for each number.
            if (params != null && (command == 'H' || command == 'V')) {
                for (float value : params) {
                    if (command == 'H') {
                        x = relative ? x + value : value;
                    } else {
                        y = relative ? y + value : value;
                    }
                }
                if (params.length > 0) {
                    endPoint = new PointF(x, y);
                }
                continue;
            }
            if (params == null || params.length < 2) {
                continue;
            }
            // The end point of each coordinate set is its last two numbers.
            if (startPoint == null) {
                startPoint = new PointF(relative ? x + params[0] : params[0], relative ? y + params[1] : params[1]);
            }
            int size = segmentSize(command);
            for (int i = size; i <= params.length; i += size) {
                float nextX = params[i - 2];
                float nextY = params[i - 1];
                x = relative ? x + nextX : nextX;
                y = relative ? y + nextY : nextY;
            }
            endPoint = new PointF(x, y);
        }
        return path;
    }

    private static int segmentSize(char command) {
        switch (command) {
            case 'C':
                return 6;
            case 'S':
            case 'Q':
                return 4;
            case 'A':
                return 7;
            default:
                return 2;
        }
    }
}
