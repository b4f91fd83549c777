/*
 * Builds SQL text by appending clauses to one StringBuilder in call order; each builder method
 * returns a Query so calls can chain. select returns a QuerySelect that shares that builder. Its
 * toString puts " select " and the columns in front of the clauses appended so far, then trims the
 * result. No clause order or escaping is checked, so callers must chain clauses in valid SQL
 * order.
 */
package com.seltatix.androidutils;

public class Query
{

	/**
	 * Lets inner subclasses such as QueryFrom share an existing builder.
	 */
	public Query(StringBuilder sb) {
		this.sb = sb;
	}

	private StringBuilder sb;

    public Query() {
        sb = new StringBuilder();
    }

    public Query from(String sql)
	{
		sb.append(" from ").append(sql);
		return this;
	}

	public Query where(String sql)
	{
		// A null condition skips the where clause, so a following and(...) attaches directly to
		// the previous clause.
		if(sql != null)
            sb.append(" where ").append(sql);
		return this;
	}

	public Query orderByDesc(String sql)
	{
		sb.append(" order by ").append(sql).append(" desc ");
		return this;
	}
	public Query orderByAsc(String sql)
	{
		sb.append(" order by ").append(sql).append(" asc ");
		return this;
	}

	public Query limit(int count)
	{
		sb.append(" limit ").append(String.valueOf(count));
		return this;
	}

	public Query and(String sql)
	{
		sb.append(" and ").append(sql);
		return this;
	}

    public class QueryFrom extends Query {
        public QueryFrom(StringBuilder sb) {
            super(sb);
        }
    }

    public Query as(String alias) {
        sb.append(" as ").append(alias);
        return this;
    }

    public Query on(String sql) {
        sb.append(" on ").append(sql);
        return this;
    }

    public Query innerJoin(String sql) {
        sb.append(" inner join ").append(sql);
        return this;
    }

    public class QueryJoinAs {
        public Query onEquals(String aColumnName, Object bColumnName)
        {
            sb.append(" on ").append(aColumnName).append(" = ").append(bColumnName);
            // Returns the enclosing Query so the chain continues on the main builder.
            return Query.this;
        }
    }

    public class QuerySelect
    {
        /**
         * Column list and aliases are kept apart from the outer clauses until toString joins them.
         */
        private final StringBuilder sb = new StringBuilder();
        private StringBuilder outerSb;
        private final String firstPart;

        public QuerySelect as(String alias) {
            sb.append(" as ").append(alias);
            return this;
        }

        public QuerySelect(
                StringBuilder outerSb,
                String firstPart)
        {
            this.outerSb = outerSb;
            this.firstPart = firstPart;
        }

        public QuerySelect and(String sql) {
            sb.append(", ").append(sql);
            return this;
        }

        @Override
        public String toString()
        {
            // The outer builder is read at call time, so clauses added after select() are
            // included. For example, select("a").and("b") followed by from("t") gives " select a"
            // + ", b" + " from t", which trims to "select a, b from t".
            return (" select " + firstPart).concat(sb.toString()).concat(outerSb.toString()).trim();
        }
    }


    public QuerySelect select(String sql) {
        return new QuerySelect(sb, sql);
    }

}
