/*
 * Splits a URI string into scheme, authority, path, query and fragment with a table-driven state
 * machine, rebuilds a string from those parts, and resolves a reference against a base. resolve
 * picks each part from base or reference and sends paths through normalizePath to remove "." and
 * ".." segments. Absent parts stay null, but parse always yields a path, empty if none was read.
 */
package unnamed;

public final class ParsedUri {
    public String authority;
    public String path;
    public String query;
    private String scheme;
    private String fragment;
    /**
     * One row per parser state, listing the characters that get their own column once parse folds
     * letters to 'a' or 'A' and digits to '1'. Any other character takes column 0, and '\0', last
     * in every row, is what parse reads past the end.
     */
    private static final String charClassTable[] = {
    	"aA:/?#\0", "aA1+-.:?#\0", "/\0", "/\0", "/\0", "/?#\0", "/?#\0", "?#\0", "?#\0", 
    	"#\0", "#\0", "\0", "\0"
    };
    /**
     * Indexed by [state][position in the charClassTable row plus one]. Integer.MAX_VALUE appears
     * only in the column reached by '\0' and ends parsing.
     */
    private static final int nextStateTable[][] = {
    		{
    			8, 1, 1, 2, 3, 9, 11, Integer.MAX_VALUE
    		}, {
    			8, 1, 1, 1, 1, 1, 1, 2, 9, 
    			11, Integer.MAX_VALUE
    		}, {
    			7, 4, Integer.MAX_VALUE
    		}, {
    			8, 5, Integer.MAX_VALUE
    		}, {
    			8, 5, Integer.MAX_VALUE
    		}, {
    			6, 7, 9, 11, Integer.MAX_VALUE
    		}, {
    			6, 7, 9, 11, Integer.MAX_VALUE
    		}, {
    			8, 9, 11, Integer.MAX_VALUE
    		}, {
    			8, 9, 11, Integer.MAX_VALUE
    		}, {
    			10, 11, Integer.MAX_VALUE
    		}, {
    			10, 11, Integer.MAX_VALUE
    		}, {
    			12, Integer.MAX_VALUE
    		}, {
    			12, Integer.MAX_VALUE
    		}
    	};
    /**
     * Uses the same indexing as nextStateTable, and each value picks a case in parse. 2 or 3 set
     * mark to the character before or at the cursor; 4 to 8 cut mark..cursor into scheme,
     * authority, path, query or fragment; 9 takes only the previous character as path; 0 and 1
     * change nothing.
     */
    private static final int actionTable[][] = {
    	{
    		0, 1, 1, 0, 0, 0, 0, 0
    	}, {
    		0, 1, 1, 1, 1, 1, 1, 4, 6, 
    		6, 6
    	}, {
    		0, 0, 0
    	}, {
    		0, 0, 0
    	}, {
    		2, 0, 0
    	}, {
    		3, 5, 5, 5, 5
    	}, {
    		1, 5, 5, 5, 5
    	}, {
    		2, 9, 9, 9
    	}, {
    		1, 6, 6, 6
    	}, {
    		3, 7, 7
    	}, {
    		1, 7, 7
    	}, {
    		3, 8
    	}, {
    		1, 8
    	}
    };

    private ParsedUri(ParsedUri uri)
    {
        scheme = uri.scheme;
        authority = uri.authority;
        path = uri.path;
        query = uri.query;
        fragment = uri.fragment;
    }

    private ParsedUri(String s[])
    {
        scheme = s[0];
        authority = s[1];
        path = s[2];
        query = s[3];
        fragment = s[4];
        if(path == null)
            path = "";
    }

    private ParsedUri()
    {
    }

    public static ParsedUri parse(String s)
    {
        if(s == null)
            return null;
        int mark = 0;
        int length = s.length();
        int state = 0;
        String parts[] = new String[5];
        parts[2] = "";
        // the state Integer.MAX_VALUE ends parsing
        for(int cursor = 0; state != Integer.MAX_VALUE;)
        {
            // Any state that reads '\0' goes to the stop state, so a '\0' inside the string ends
            // parsing just as the end of input does.
            char c = cursor >= length ? '\0' : s.charAt(cursor);
            char arc = 0;
            // For "p/q", p first looks like a scheme, but '/' is not a scheme character. Parsing
            // switches to the path with mark still 0, and the end cuts path "p/q".
            c = c < 'a' || c > 'z' ? c < 'A' || c > 'Z' ? c < '0' || c > '9' ? c : '1' : 'A' : 'a';
            arc = (char)charClassTable[state].indexOf(c);
            arc++;
            int nextState = nextStateTable[state][arc];
            switch(actionTable[state][arc])
            {
            case 2:
                mark = cursor - 1;
                break;

            case 3:
                mark = cursor;
                break;

            case 4:
                parts[0] = s.substring(mark, cursor);
                break;

            case 5:
                parts[1] = s.substring(mark, cursor);
                break;

            case 6:
                parts[2] = s.substring(mark, cursor);
                break;

            case 7:
                parts[3] = s.substring(mark, cursor);
                break;

            case 8:
                parts[4] = s.substring(mark, cursor);
                break;

            case 9:
                parts[2] = s.substring(cursor - 1, cursor);
                break;
            }
            state = nextState;
            cursor++;
        }

        return new ParsedUri(parts);
    }

    public final String assemble()
    {
        StringBuffer sb = new StringBuffer();
        if(scheme != null)
        {
            sb.append(scheme);
            sb.append(':');
        }
        if(authority != null)
        {
            sb.append("//");
            sb.append(authority);
        }
        if(path != null)
            sb.append(path);
        if(query != null)
        {
            sb.append('?');
            sb.append(query);
        }
        if(fragment != null)
        {
            sb.append('#');
            sb.append(fragment);
        }
        return sb.toString();
    }

    /**
     * A null base returns ref itself and a null ref returns null. Otherwise the first case that
     * applies wins: a ref scheme keeps all of ref; a ref authority keeps ref's authority, path and
     * query; an empty ref path reuses base's path and, when ref has no query, base's query; any
     * other path replaces or joins base's path. Every case except the empty path removes dot
     * segments, and the fragment always comes from ref.
     */
    public static ParsedUri resolve(ParsedUri base, ParsedUri ref)
    {
        if(base == null)
            return ref;
        if(ref == null)
            return null;
        if(ref.scheme != null)
        {
            ParsedUri uri = new ParsedUri(ref);
            uri.path = normalizePath(ref.path);
            return uri;
        }
        ParsedUri ret = new ParsedUri();
        if(ref.authority != null)
        {
            ret.authority = ref.authority;
            ret.path = normalizePath(ref.path);
            ret.query = ref.query;
        } else
        {
            String path = ref.path;
            if(path == null || path.equals(""))
            {
                ret.path = base.path;
                if(ref.query == null)
                    ret.query = base.query;
                else
                    ret.query = ref.query;
            } else
            if(path.startsWith("/"))
            {
                ret.path = normalizePath(path);
                ret.query = ref.query;
            } else
            {
                String basePath = base.path;
                // A base with an authority but no path joins as root, so "x" becomes "/x", where
                // mergePath would leave "x".
                if(base.authority != null && (basePath == null || basePath.equals("")))
                    ret.path = normalizePath('/' + path);
                else
                    ret.path = normalizePath(mergePath(basePath, path));
                ret.query = ref.query;
            }
            ret.authority = base.authority;
        }
        ret.scheme = base.scheme;
        ret.fragment = ref.fragment;
        return ret;
    }

    /**
     * A null path gives "", and a path with no "." or ".." segment comes back as is. Otherwise
     * segments move from src to dst one at a time; "." segments are dropped and each ".." removes
     * the last segment in dst. For "/a/b/../c", "/a" and "/b" move over, "/../c" becomes "/c"
     * while "/b" is dropped, and the result is "/a/c".
     */
    private static String normalizePath(String path)
    {
        if(path == null)
            return "";
        if(!path.startsWith("./") && !path.startsWith("../") && !path.endsWith("/.") && !path.endsWith("/..") && path.indexOf("/./") == -1 && path.indexOf("/../") == -1)
            return path;
        StringBuffer src = new StringBuffer(path);
        StringBuffer dst = new StringBuffer(path.length());
        do
        {
            if(src.length() <= 0)
                break;
            if(startsWithAt(src, "../"))
                src.delete(0, 3);
            else
            if(startsWithAt(src, "./"))
                src.delete(0, 2);
            else
            if(startsWithAt(src, "/./"))
                src.delete(1, 3);
            else
            if(matchesWhole(src, "/."))
                src.delete(1, 2);
            else
            if(startsWithAt(src, "/../"))
            {
                src.delete(0, 3);
                removeLastSegment(dst);
            } else
            if(matchesWhole(src, "/.."))
            {
                src.delete(1, 3);
                removeLastSegment(dst);
            } else
            if(matchesWhole(src, ".") || matchesWhole(src, ".."))
                src.delete(0, src.length());
            else
                dst.append(takeSegment(src));
        } while(true);
        return dst.toString();
    }

    private static boolean matchesWhole(StringBuffer sb, String needle)
    {
        int need_len = needle.length();
        if(sb.length() == need_len)
        {
            for(int i = 0; i < need_len; i++)
                if(sb.charAt(i) != needle.charAt(i))
                    return false;

            return true;
        }
        return false;
    }

    /**
     * Keeps base up to and including its last '/', then appends path, so ("/a/b", "c") gives
     * "/a/c". A base without a '/' contributes nothing.
     */
    private static String mergePath(String base, String path)
    {
        StringBuffer newPath = new StringBuffer();
        int i;
        if(base != null && (i = base.lastIndexOf('/')) != -1)
            newPath.append(base.substring(0, i + 1));
        if(path != null)
            newPath.append(path);
        return newPath.toString();
    }

    /**
     * The search starts at index 1 so that a leading '/' stays with its segment. Removes and
     * returns the text up to the next '/', or the whole buffer if there is none.
     */
    private static String takeSegment(StringBuffer buf)
    {
        int slashIndex = -1;
        int len = buf.length();
        for(int i = 1; i < len; i++)
            if(buf.charAt(i) == '/')
            {
                slashIndex = i;
                break;
            }

        String seg = buf.toString();
        if(slashIndex == -1)
        {
            buf.delete(0, buf.length());
        } else
        {
            seg = seg.substring(0, slashIndex);
            buf.delete(0, slashIndex);
        }
        return seg;
    }

    /**
     * Deletes from the last '/' before the final character through to the end, or clears the
     * buffer if there is none: "/a/b" becomes "/a", and "/a" becomes "".
     */
    private static void removeLastSegment(StringBuffer buf)
    {
        int i = buf.length() - 1;
        int slashIndex = -1;
        do
        {
            if(i-- <= 0)
                break;
            if(buf.charAt(i) == '/')
            {
                slashIndex = i;
                break;
            }
        } while(true);
        if(slashIndex != -1)
            buf.delete(slashIndex, buf.length());
        else
            buf.delete(0, buf.length());
    }

    private static boolean startsWithAt(StringBuffer sb, String suffix)
    {
        int suff_len = suffix.length();
        if(sb.length() >= suff_len)
        {
            for(int i = 0; i < suff_len; i++)
                if(suffix.charAt(i) != sb.charAt(i))
                    return false;

            return true;
        }
        return false;
    }
}
