package com.cyrarix.perf.db;

import com.cyrarix.basic.IdentifierUtil;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.col.Mapping;
import com.cyrarix.basic.col.TupleFactory;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.sql.CollationHint;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.basic.sql.DBType;
import com.cyrarix.basic.sql.PooledConnection;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.knowledge.service.Revision;
import com.cyrarix.perf.DimUtil;
import com.cyrarix.perf.DimensionFault;
import com.cyrarix.perf.DimensionalException;
import com.cyrarix.perf.DimensionalStorage;
import com.cyrarix.perf.NumericStorage;
import com.cyrarix.perf.excep.FixedDimensionException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link DBStorage} variant that holds double values.
 */
public class DBNumericStorage extends DBStorage implements NumericStorage {

	/** 
	 * Create a new {@link DBNumericStorage}.
	 * 
	 * @param context
	 *        See {@link DBStorage#DBStorage(InstantiationContext, Config)}.
	 * @param config
	 *        See {@link DBStorage#DBStorage(InstantiationContext, Config)}.
	 * 
	 * @throws SQLException See {@link DBStorage#DBStorage(InstantiationContext, Config)}.
	 */
	public DBNumericStorage(InstantiationContext context, DBStorage.Config config) throws SQLException {
		super(context, config);
	}

    /** 
	 * Get the most actual value for the given coordinate address.
	 */
	@Override
	public final double getValue(Object[] vector) throws DimensionalException {
		return getValue(vector, CURRENT_VERSION);
	}

    /**
	 * Get a value for the given coordinate address for the given version.
	 */
	public double getValue(Object[] vector, long requestedRevision) throws DimensionalException {
		assert (assertDimensions(vector));

		// The connection is borrowed before the try, so the finally block always returns it, even
		// if preparing the statement fails.
		PooledConnection readConnection = this.borrowReadConnection();
		try (PreparedStatement pstm = readConnection.prepareStatement(selectVersionSQL)) {
			int offset = 1;
			// Arguments must be bound in placeholder order: vector coordinates first, then the
			// version arguments.
			offset = setVector(pstm,vector,offset,DimUtil.STORAGE_VALUE);
			offset = setVersionArguments(pstm, offset, requestedRevision);
			try (ResultSet res = pstm.executeQuery()) {
				if (res.next()) {
					// With an auto identifier, column 1 holds the row ID (see setValue), so the
					// value moves to column 2.
					double result = res.getDouble(hasAutoIdentifier() ? 2 : 1);
					// Only checked when assertions are enabled; otherwise the first row wins.
					assert !res.next() : "Not unique result for '" + Arrays.toString(vector) + "' in revision '"
							+ requestedRevision + "'";
					return result;
				} else {
					// A missing row yields 0, so callers cannot tell "no value" from a stored 0.
					return 0;
				}
			}
		} catch (SQLException sqx) {
			throw new DimensionalException(sqx);
            } finally {
			this.releaseReadConnection(readConnection);
		}
	}

    /**
     * The SQL string to search all values for gvien vector with an additional extra condition,
     * using a fixed version range. The ResultSet is sorted ascending by the single remaining
     * coordinate.
	 *
     * @param vector
     *        The starting coordinates of the query.
     * @param dataColumn
     *        The name of the data column(s) to query. May be null for a plain query.
     * @param extraConditions
     *        The additional search condition to append to the SQL string. May be null,
     *        for no additional condition
     *
     * @return The SQL string.
     */
	private String getValuesVersionSQL(Object[] vector, String dataColumn, String extraConditions) {
		// The position reported by DimUtil.nullPos is the one key column that is returned and
		// sorted by.
		int fetchKeyIndex = DimUtil.nullPos(vector);
		String fetchKeyColumn = keyDBColumns[fetchKeyIndex];
        
		int dimension = getDimension();
        
		// Capacity estimate only: 8 plus 8 per dimension, e.g. 3 dimensions give 32 characters;
		// the builder grows as needed.
		StringBuilder sql = new StringBuilder(8+ (dimension<<3));
        
		sql.append("SELECT ");
		sql.append(fetchKeyColumn);
        
		if (dataColumn != null) {
			sql.append(',');
			sql.append(dataColumn);
		}
        
		sql.append(" FROM ");
		sql.append(tblName);
        
		boolean hasCondition = false;
		for (int i = 0; i < dimension; ++i) {
			// ALL positions get no placeholder. Placeholders follow this order: key columns, entry
			// kind, then the version search; callers bind in the same order.
			if (vector[i] != DimensionalStorage.ALL) {
				hasCondition = appendAnd(sql, hasCondition);
				sql.append(keyDBColumns[i]);
				sql.append("=?");
			}
		}
        
		hasCondition = appendAnd(sql, hasCondition);
		sql.append(_entryKindColumnRef);
		sql.append("=?");
        
		hasCondition = appendVersionSearch(sql, hasCondition);
        
		// Inserted as raw SQL. Callers bind only the vector and version arguments, so this text
		// must contain no placeholders.
		if (extraConditions != null) {
			hasCondition = appendAnd(sql, hasCondition);
			sql.append('(').append(extraConditions).append(')');
		}
        
		sql.append(" ORDER BY ");
        
		DBStorage.Config.Column column = keyColumns[fetchKeyIndex];
		// Binary string keys are sorted with binary collation so the database order matches Java
		// compareTo, which the merge loops in getValues and checkCondition rely on.
		if ((column.getType() == MOPrimitive.STRING) && column.isBinary()) {
			dbHelper.appendCollatedExpression(sql, fetchKeyColumn, CollationHint.BINARY);
		} else {
			sql.append(fetchKeyColumn);
        }
        
		return sql.toString();
	}
    
	/**
	 * Queries all values for the given vector. The values are assigned to the coordinates in
	 * <code>coordValues</code> accordingly. If coordValues contains values not in the storage, the
	 * entry in <code>into</code> is not modified.
     * <p/>
	 * This method lets you define a <code>foundSet</code>, that may be null, if you do not want to
	 * use this functionality. If the <code>foundSet</code> is not null, this method sets only the
	 * bits corresponding to those values in the given coordValues, that were found in the database.
     * 
     * @param vector
     *        The starting coordinates of the query.
     * @param into
     *        The result array to fill with values. Must be of same length, than the
     *        <code>coordValues</code> array.
     * @param coordValues
     *        The coordinates that values are requested for.
     * @param foundSet
     *        A {@link BitSet} that is filled with the bits that were found in the database, may be
     *        null.
     * 
     * @return The number of found elements in this storage.
     * 
	 * @see #getValues(Object[], Object[], double[], BitSet, long)
	 */
	@Override
    public int getValues(Object[] vector, Object[] coordValues, double[] into, BitSet foundSet)
            throws DimensionalException {
		return getValues(vector, coordValues, into, foundSet, CURRENT_VERSION);
	}

	/**
	 * Getting all values of the given vector referred by the coordinates of the given coordValues
	 * into the given values, for the given version.
	 * 
	 * @see #getValues(Object[], Object[], double[], BitSet)
	 */
	public int getValues(Object[] vector, Object[] coordValues, double[] into, BitSet foundSet, long requestedRevision)
			throws DimensionalException {

		int len = into.length;
		int pos = 0;

		// The main value column becomes result column 2, read by getDouble(2) below.
		String sel = getValuesVersionSQL(vector, getMainValueColumnName(), null);
        
		Comparable prevKoord = null;
        
		// coordValues must be sorted ascending in the same order as the query, because the merge
		// below only moves forward.
		assert (len == coordValues.length) : "Length mismatch " + len + "!=" + coordValues.length;
		if (foundSet != null) {
			// Cleared first so bits from an earlier call do not survive.
			foundSet.clear();
        }
		PooledConnection readConnection = this.borrowReadConnection();
		try (PreparedStatement pstm = readConnection.prepareStatement(sel)) {
			int offset = 1;
			offset = setNonNullVector(pstm,vector,offset,DimUtil.STORAGE_VALUE);
			offset = setVersionArguments(pstm, offset, requestedRevision);
			int coordinate = DimUtil.nullPos(vector);
			try (ResultSet res = pstm.executeQuery()) {
				int count = 0;
				// Stops as soon as either the rows or the requested coordinates run out.
				while (res.next() && pos < len) {
					Comparable theKoord = (Comparable) getCoordValue(coordinate, res, 1);

					assert ((prevKoord == null) || (prevKoord.compareTo(theKoord) <= 0))
							: ("Database key not in ascending Order '" + prevKoord + "' > '" + theKoord + "' for \n"
									+ sel);
                    
					/*
					 * The main loop goes along the ResultSet values. The coordValues are
					 * iterated whenever they are smaller than the value of the ResultSet from the
					 * database. If they are bigger, the values in the ResultSet are iterated. If
					 * they are equal, the value is put into the target array.
					 */
					int comp = theKoord.compareTo(coordValues[pos]);
					prevKoord = theKoord;
					// Skips requested coordinates smaller than the current row; their entries in
					// into stay untouched.
					while (comp > 0) {
						pos++;
						if (pos < len) {
							comp = theKoord.compareTo(coordValues[pos]);
						} else {
							break;
                }
            }
					if (pos >= len) {
						break;
            }
					// The row key is below the requested coordinate, so take the next row.
					if (comp < 0) {
						continue;
                }
					assert theKoord.equals(coordValues[pos]) : (theKoord + "!=" + coordValues[pos]);
					assert (comp == 0) : "Inconsistent compareTo()";
                    
					if (foundSet != null) {
						foundSet.set(pos);
    }
					into[pos++] = res.getDouble(2);
					count++;
                } 
				return count;
            }
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
            } finally {
			this.releaseReadConnection(readConnection);
        }
    }

	/**
	 * Checks, if all values found using the given vector match the requirements of the given WHERE
	 * expression.
	 * 
	 * @param vector
	 *        The coordinates vector that point to all elements.
	 * @param objects
	 *        The objects, that should be checked. The result set contains a subset of these
	 *        elements in the same order.
	 * @param idMapping
	 *        The mapping of the objects to their coordinates.
	 * @param condition
	 *        The additional condition that should be used to check.
	 * 
	 * @return A sorted list of the matching input objects.
	 * 
	 * @see #checkCondition(Object[], List, Mapping, String, long)
	 */
	protected final List<?> checkCondition(Object[] vector, List<?> objects, Mapping<Object, String> idMapping,
			String condition) throws DimensionalException {
		return checkCondition(vector, objects, idMapping, condition, CURRENT_VERSION);
    }
    
    /**
	 * The back end of {@link #checkCondition(Object[], List, Mapping, String)}.
	 */
	protected List<?> checkCondition(Object[] vector, List<?> objects, Mapping<Object, String> idMapping,
			String condition, long requestedRevision) throws DimensionalException {
		int len = objects.size();
		int pos = 0;

		// No data column is given, so only the key is selected; the condition filters rows in the
		// database.
		String sel = getValuesVersionSQL(vector, null, condition);
        
		String prevKoord = null;
        
		List<Object> result = new ArrayList<>(len >> 1);

		PooledConnection readConnection = this.borrowReadConnection();
		try (PreparedStatement pstm = readConnection.prepareStatement(sel)) {
			int offset = 1;
			offset = setNonNullVector(pstm, vector, offset, DimUtil.STORAGE_VALUE);
			offset = setVersionArguments(pstm, offset, requestedRevision);
			try (ResultSet res = pstm.executeQuery()) {
				while (res.next() && pos < len) {
					// Keys are compared as strings, so objects must be sorted by their idMapping
					// value in that same order.
					String theKoord = res.getString(1);

					String expectedKoord = idMapping.map(objects.get(pos));
					assert (prevKoord == null) || (prevKoord.compareTo(theKoord) <= 0)
							: ("Database key not in ascending Order '" + prevKoord + "' > '" + theKoord + "' for \n"
									+ sel);

					/*
					 * The main loop goes along the ResultSet values. The expected coordinates are
					 * iterated whenever they are smaller than the value of the ResultSet from the
					 * database. If they are bigger, the values in the ResultSet are iterated. If
					 * they are equal, the object is added to the result.
					 */
					int comp = theKoord.compareTo(expectedKoord);
					prevKoord = theKoord;
					while (comp > 0) {
						pos++;
						if (pos < len) {
							expectedKoord = idMapping.map(objects.get(pos));
							comp = theKoord.compareTo(expectedKoord);
						} else {
							break;
                }
            }

					if (pos >= len) {
						break;
            }
					if (comp < 0) {
						continue;
                }
					assert theKoord.equals(expectedKoord) : (theKoord + "!=" + expectedKoord);
					assert (comp == 0) : "Inconsistent compareTo()";

					// Matches are appended in input order, so the result is a sorted subset of
					// objects.
					result.add(objects.get(pos));
                } 
			}
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
            } finally {
			this.releaseReadConnection(readConnection);
        }

        return result;
    } 
    
	/**
	 * Sets the double value with the given coordinate Address in this storage.
	 * <p/>
	 * It really does write or update a value only, if the value changes.
	 */
	@Override
	public boolean setValue(Object[] vector, double newValue) throws DimensionalException {
		checkFixed(vector);

		try {
			CommitContext writeCache = this.getWriteCache();
			TLID identifier = null;
			boolean hasAutoIdentifier = hasAutoIdentifier();

			boolean isUpdate = false;
			// The lookup runs on the write connection, which is the same connection the following
			// update or insert uses.
			try (PreparedStatement selectStmt = writeCache.getConnection().prepareStatement(selectVersionSQL)) {
				int offset = 1;
				offset = setVector(selectStmt, vector, offset, DimUtil.STORAGE_VALUE);
				offset = setVersionArguments(selectStmt, offset, CURRENT_VERSION);
				try (ResultSet res = selectStmt.executeQuery()) {
					isUpdate = res.next();
					if (isUpdate) {
						double currentValue;
						if (hasAutoIdentifier) {
							currentValue = res.getDouble(2);
							identifier = IdentifierUtil.getId(res, 1);
						} else {
							currentValue = res.getDouble(1);
                }

						// Exact comparison. An equal value writes nothing and returns false. NaN
						// never equals itself, so storing NaN always writes.
						if (currentValue == newValue) {
							return false;
                }
                }
            }
            }
            /* Outdate the former version, if current version exists. */
			// outdateRow is only called for a versioned storage with an existing row. If it is not
			// called, or it fails, the row is updated in place.
			if (isUpdate && (!this.versioned || !outdateRow(writeCache, vector))) {
                /* This is not versioned or outdating failed, so just update 
                 * value in database */
				try (PreparedStatement updateStmt = writeCache.getConnection().prepareStatement(updateSQL)) {
				// Update parameter order: value, vector, revision information.
				int offset = 1;
				updateStmt.setDouble(offset++, newValue);
				offset = setVector(updateStmt, vector, offset, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(updateStmt, offset, writeCache);

				// Exactly one row must match the vector.
				boolean success = (1 == updateStmt.executeUpdate());
				assert success;
					return success;
				}
            } else {
                /* This truly inserts something new. */
				try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertSQL)) {
				// After outdating, the new version reuses the identifier read from the current
				// row. Only a fresh insert gets a new ID.
				if (hasAutoIdentifier && !isUpdate) {
					identifier = writeCache.createID();
				}

				// Insert parameter order: vector, revision information, ID if present, value.
				// insertValue and both setValues methods use the same order.
				int offset = 1;
				offset = setVector(insertStmt, vector, offset, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(insertStmt, offset, writeCache);
				if (hasAutoIdentifier()) {
					this.dbHelper.setFromJava(insertStmt, identifier, offset++, DBType.ID);
				}
				insertStmt.setDouble(offset++, newValue);

					return (1 == insertStmt.executeUpdate());
            }
        }
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
        }
    }

	public void setValues(Object[] vector, Object[] coordValues, double[] aValues) throws DimensionalException {
		// Removes everything between the first and last coordinate, so coordValues must be sorted
		// and non-empty.
		clearValues(vector, coordValues[0], coordValues[coordValues.length - 1]);
        
		int coordinate = DimUtil.nullPos(vector);
		// JDBC indices start at 1, so the varying coordinate sits at its dimension index plus one.
		// The fixed parameters are bound once and reused for every batch row.
		int pos = 1 + coordinate;
		boolean hasAutoIdentifier = this.hasAutoIdentifier();
		
		try {
			CommitContext writeCache = this.getWriteCache();
			// Caps rows per batch by the parameter limit. Example: a limit of 100 and 250 values
			// run batches at 100 and 200, then the last 50 below.
			int maxBatchSize = this.dbHelper.getMaxBatchSize(_numberInsertParameters);
			int numberBatches = 0;

			try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertSQL)) {
				int size = coordValues.length;
				int offset = setVector(insertStmt, vector, 1, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(insertStmt, offset, writeCache);

				for (int i = 0; i < size; ++i) {
					setCoordValue(coordinate, insertStmt, pos, coordValues[i]);
					
					int valueOffset = offset;
                    if (hasAutoIdentifier) {
						this.dbHelper.setFromJava(insertStmt, writeCache.createID(), valueOffset++, DBType.ID);
                    }
                    
					insertStmt.setDouble(valueOffset, aValues[i]);
					insertStmt.addBatch();
					if (++numberBatches >= maxBatchSize) {
						insertStmt.executeBatch();
						numberBatches = 0;
                }
            }
                
				if (numberBatches > 0) {
					insertStmt.executeBatch();
        }
		}
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
        }
	}
    
	public void setValues(Object[] vector, Object[] coords, double[] values, BitSet set) throws DimensionalException {
		clearValues(vector, coords[0], coords[coords.length - 1]);

		boolean hasAutoIdentifier = this.hasAutoIdentifier();

		try {
			CommitContext writeCache = this.getWriteCache();
			int maxBatchSize = this.dbHelper.getMaxBatchSize(_numberInsertParameters);
			int numberBatches = 0;

			try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertSQL)) {
				int size = coords.length;
                int coord = DimUtil.nullPos(vector);
                int coordOffset = 1 + coord;
				int offset = setVector(insertStmt, vector, 1, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(insertStmt, offset, writeCache);

				int valueOffset = offset;
				for (int i = 0; i < size; ++i) {
					// Unset positions are skipped. Because the whole range was cleared above,
					// those coordinates end up with no row.
					if (!set.get(i)) {
						continue;
                    }

					setCoordValue(coord, insertStmt, coordOffset, coords[i]);
					
                    if (hasAutoIdentifier) {
						this.dbHelper.setFromJava(insertStmt, writeCache.createID(), valueOffset, DBType.ID);
						insertStmt.setDouble(valueOffset + 1, values[i]);
                    } else {
						insertStmt.setDouble(valueOffset, values[i]);
                    }
					insertStmt.addBatch();
					if (++numberBatches >= maxBatchSize) {
						insertStmt.executeBatch();
						numberBatches = 0;
                }
            }
            
                if (numberBatches > 0) {
					insertStmt.executeBatch();
            }
        }
		} catch (SQLException sqx) {
			throw new DimensionFault(sqx);
        }
	}

	/**
	 * Inserts without checking for an existing row at this vector.
	 */
	public boolean insertValue(Object[] vector, double aValue) throws DimensionalException {
		if (isFixed(vector)) {
			throw new FixedDimensionException(vector);
        }
            
		try {
			CommitContext writeCache = this.getWriteCache();
			try (PreparedStatement insertStmt = writeCache.getConnection().prepareStatement(insertSQL)) {
			int offset = 1;
			offset = setVector(insertStmt, vector, offset, DimUtil.STORAGE_VALUE);
				offset = setRevisionInformation(insertStmt, offset, writeCache);
			if (hasAutoIdentifier()) {
					dbHelper.setFromJava(insertStmt, writeCache.createID(), offset++, DBType.ID);
			}
			insertStmt.setDouble(offset++, aValue);

				return (1 == insertStmt.executeUpdate());
			}
        } catch (SQLException sqx) {
			throw new DimensionFault(sqx);
        }
	}

	public int addValues(Object[] fromVector, Object[] toVector) throws DimensionalException {
		checkConsistentInputs(fromVector, toVector);
		checkFixed(toVector);

		Map<StorageTuple, Object[]> sourceValues = getAllValuesFor(fromVector);
		Map<StorageTuple, Object[]> targetValues = getAllValuesFor(toVector);
		Map<TupleFactory.Tuple, StorageTuple> updatedValues = new HashMap<>();

		for (Map.Entry<StorageTuple, Object[]> sourceEntry : sourceValues.entrySet()) {
			StorageTuple key = sourceEntry.getKey();

			Object[] targetKeyObject = new Object[key.size()];
			// Fixed positions come from toVector, ALL positions from the source key. Example: from
			// [x, ALL] and to [y, ALL] map source key (x, 5) to target (y, 5).
			for (int i = 0; i < toVector.length; i++) {
				Object koord = toVector[i];
				if (koord != DimensionalStorage.ALL) {
					targetKeyObject[i] = koord;
				} else {
					targetKeyObject[i] = key.get(i);
                }
			}
			TupleFactory.Tuple targetKey = TupleFactory.newTuple(targetKeyObject);
			int mainValueColumnIndex = this.getMainValueColumnIndex();
			Double sourceMainValue = (Double) sourceEntry.getValue()[mainValueColumnIndex];

			// Source rows without a main value contribute nothing.
			if (sourceMainValue == null) {
				continue;
			}
			
			Object[] formerValue = targetValues.get(targetKey);

			StorageTuple newValue;
			if (formerValue == null) {
				Object[] storage = new Object[this.getValueColumnCount()];
				storage[mainValueColumnIndex] = sourceMainValue;
				newValue = new DefaultStorageTuple(false, storage);
			} else {
				Double formerDouble = (Double) formerValue[mainValueColumnIndex];
				if (formerDouble == null) {
					formerValue[mainValueColumnIndex] = sourceMainValue;
				} else {
					// Adds to the existing target value, e.g. 2.5 + 1.0 gives 3.5. The other value
					// columns of the target row are kept.
					formerValue[mainValueColumnIndex] = formerDouble + sourceMainValue;
				}
				newValue = new DefaultStorageTuple(false, formerValue);
			}
			updatedValues.put(targetKey, newValue);
		}

		return storeAllValues(updatedValues);
	}

	private void checkConsistentInputs(Object[] fromVector, Object[] toVector) {
		int size = fromVector.length;
		
		if (size != toVector.length) {
			throw new DimensionFault(
					"Vectors '" + Arrays.toString(fromVector) + "' and '" + Arrays.toString(toVector)
							+ "' need same size");
		}
        
		for (int i = 0; i < size; i++) {
			Object fromValue = fromVector[i];
			Object toValue = toVector[i];
			
			// ALL must sit at the same positions so that each source key maps to exactly one
			// target key.
			if ((fromValue == DimensionalStorage.ALL) != (toValue == DimensionalStorage.ALL)) {
				throw new DimensionFault("Vectors '" + Arrays.toString(fromVector) + "' and '"
						+ Arrays.toString(toVector) + "' must have '" + DimensionalStorage.ALL + "' at same positions.");
					}
				}
			}
            
	@Override
	public double sum(Object[] vector) throws DimensionFault {
		// Start and end vector are the same, so the aggregate covers only the coordinates this
		// vector selects.
		return aggregate(vector, vector, "SUM");
		}
        
	public double sum(Object[] startVector, Object[] endVector) throws DimensionFault {
		return aggregate(startVector, endVector, "SUM");
	}
        
	public double sum(Object[] vector, Revision requestedRevision) throws DimensionFault {
		return aggregate(vector, vector, "SUM", requestedRevision);
		}
        
	public double sum(Object[] startVector, Object[] endVector, Revision requestedRevision) throws DimensionFault {
		return aggregate(startVector, endVector, "SUM", requestedRevision);
	}
        
	public double avg(Object[] vector) throws DimensionFault {
		return aggregate(vector, vector, "AVG");
		}

	public double avg(Object[] vector, Revision requestedRevision) throws DimensionFault {
		return aggregate(vector, vector, "AVG", requestedRevision);
	}

	public double max(Object[] vector) throws DimensionFault {
		return aggregate(vector, vector, "MAX");
		}

	public double max(Object[] vector, Revision requestedRevision) throws DimensionFault {
		return aggregate(vector, vector, "MAX", requestedRevision);
	}

	public double min(Object[] vector) throws DimensionFault {
		return aggregate(vector, vector, "MIN");
		}

	public double min(Object[] vector, Revision requestedRevision) throws DimensionFault {
		return aggregate(vector, vector, "MIN", requestedRevision);
    }

}
